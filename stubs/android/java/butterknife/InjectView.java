package butterknife;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.CLASS;

/**
 * Stand-in for ButterKnife 6's {@code @InjectView}: marks a field that the checked-in
 * {@code X$$ViewInjector} assigns. Nothing reads the annotation at run time.
 */
@Retention(CLASS)
@Target(FIELD)
public @interface InjectView {
    int value();
}
