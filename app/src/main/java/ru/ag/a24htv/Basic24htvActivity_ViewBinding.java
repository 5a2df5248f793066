/*
 * Finds the toolbar and custom toolbar in a view tree by id and stores them in a
 * Basic24htvActivity's fields, and unbind sets them back to null. The one-argument constructor
 * searches the window's decor view. unbind works only once: on a second call, target is already
 * null and it throws IllegalStateException.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Basic24htvActivity_ViewBinding implements Unbinder {
  private Basic24htvActivity target;

  @UiThread
  public Basic24htvActivity_ViewBinding(Basic24htvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Basic24htvActivity_ViewBinding(Basic24htvActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Basic24htvActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
  }
}
