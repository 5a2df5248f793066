/*
 * Turns the AAR dependencies into extracted classes, rewritten resources and R.java files that
 * aapt v1 and Robolectric can use. run parses key=value options and unpacks the main and test
 * AARs, noting which R classes their bytecode names. Unless classesOnly is set, it copies each
 * main AAR's res through the values and layout rewriters in rank order, separates same-named
 * support and androidx layouts, merges assets, runs aapt package and edits the generated R files.
 * The shared sets (framework attrs, defined attrs, renamed framework attrs, ax_ layouts and attrs)
 * are filled by earlier steps and read by later ones, so this order is required.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by maven-antrun as a Java single-file program. It puts Android libraries (AARs)
 * into a plain Maven build that Robolectric can run:
 * <ol>
 * <li>unzips every AAR that dependency:build-classpath listed and extracts its classes.jar and
 * libs/*.jar into target/classes (test-only AARs into target/test-classes);</li>
 * <li>rewrites the AARs' res so that Debian's aapt v1 (API 29 framework) accepts them: id tags,
 * attrs defined in several libraries, framework attrs newer than API 29;</li>
 * <li>keeps the support library and androidx apart where both ship a layout of the same name with
 * their own view classes inside (androidx copies become ax_NAME, and androidx R points at them);</li>
 * <li>runs aapt package: R.java for the app, the extra packages and every package whose R the
 * library classes use, the resource package target/resources.ap_ and the merged assets.</li>
 * </ol>
 * Arguments are key=value pairs; see {@link #main}.
 */
public class AarPrep {
    /**
     * Prefix for androidx copies of layouts, styles and theme attrs whose names clash with support
     * library ones.
     */
    static final String AX = "ax_";
    /**
     * Prefix for attrs that styleables declare under android: names missing from the API 29
     * framework.
     */
    static final String FW = "fwcompat_";
    /**
     * Matches internal class names such as androidx/core/R$id inside class file bytes. Group 1 is
     * the package path with its trailing slash, e.g. androidx/core/.
     */
    static final Pattern R_REF = Pattern.compile("((?:[a-z][a-z0-9_]*/)+)R\\$[a-z]+");
    static final Pattern LAYOUT_REF = Pattern.compile("@layout/([A-Za-z0-9_.]+)");
    /**
     * Anchored, so it matches only a value that is exactly one style reference.
     */
    static final Pattern STYLE_REF = Pattern.compile("^@style/([A-Za-z0-9_.]+)$");

    /**
     * Raw options from the command line; a key given twice keeps its last value.
     */
    final Map<String, String> opt = new HashMap<>();
    Path target;
    /**
     * android: attr names without the prefix, read from framework-res before any res is copied and
     * used by every rewriter.
     */
    Set<String> frameworkAttrs;
    /**
     * Packages whose R the extracted classes reference. The TreeSet keeps them sorted and
     * deduplicated for --extra-packages.
     */
    final Set<String> rPackages = new TreeSet<>();
    /**
     * Attr names already defined, first by the app and then by each AAR in rank order. A later
     * definition of the same name is removed or turned into a reference.
     */
    final Set<String> definedAttrs = new HashSet<>();
    /** styleable name -> framework attrs renamed to fwcompat_ attrs inside it */
    final Map<String, Set<String>> styleableAliases = new TreeMap<>();
    /**
     * Framework attrs whose fwcompat_ definition has already been appended, so each one is
     * declared once.
     */
    final Set<String> fwAttrsDeclared = new HashSet<>();
    /** layouts renamed to ax_ in the secondary libraries, and theme attrs given an ax_ twin */
    final Set<String> axLayouts = new TreeSet<>();
    /**
     * Theme attrs that got an ax_ twin item; editR points androidx R at the twins.
     */
    final Set<String> axAttrs = new TreeSet<>();

    /**
     * index is the position in the classpath list and breaks ties when sorting. rank is 0 for
     * primaryPackages, 2 for secondaryPackages and 1 otherwise.
     */
    record Aar(int index, Path file, Path dir, String pkg, int rank) {}

    public static void main(String[] args) throws Exception {
        AarPrep p = new AarPrep();
        for (String a : args) {
            int i = a.indexOf('=');
            // Splits at the first '=', so a value may itself contain '='.
            p.opt.put(a.substring(0, i), a.substring(i + 1));
        }
        p.run();
    }

    String opt(String key, String def) {
        String v = opt.get(key);
        // A blank value counts as missing, so an empty property from the build falls back to the
        // default.
        return v == null || v.isBlank() ? def : v.trim();
    }

    void run() throws Exception {
        long start = System.currentTimeMillis();
        target = Paths.get(opt("target", "target")).toAbsolutePath();
        Path frameworkRes = Paths.get(opt("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"));
        // Checked before anything is unpacked, so a missing tool fails early.
        if (!Files.isRegularFile(frameworkRes) || !canRun("aapt")) {
            throw new IllegalStateException(frameworkRes + " or aapt is missing: apt-get install aapt android-framework-res");
        }
        // Only main AARs go on to resource processing; test AARs contribute classes to
        // test-classes only.
        List<Aar> main = unpack(readList("aarMain"), "main", target.resolve("classes"));
        unpack(readList("aarTest"), "test", target.resolve("test-classes"));
        // classesOnly stops after extraction: no res rewriting, assets or aapt.
        if (Boolean.parseBoolean(opt("classesOnly", "false"))) {
            return;
        }
        frameworkAttrs = readFrameworkAttrs(frameworkRes);
        Path appRes = Paths.get(opt("res", "src/main/res")).toAbsolutePath();
        // The app's attrs enter definedAttrs before any AAR, so the app's definitions stay and
        // library duplicates give way.
        scanAppRes(appRes);
        // Support first, then other libraries, then androidx, each in classpath order. This
        // decides which copy of a duplicated attr remains a definition.
        main.sort(Comparator.comparingInt(Aar::rank).thenComparingInt(Aar::index));
        Path resOut = target.resolve("aar-res");
        deleteTree(resOut);
        List<Path> resDirs = new ArrayList<>();
        Map<String, byte[]> primaryLayouts = new HashMap<>();
        List<Aar> secondaries = new ArrayList<>();
        for (Aar aar : main) {
            Path res = aar.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path out = resOut.resolve(aar.dir.getFileName());
            // A res folder with no files is neither passed to aapt nor scanned for layouts.
            if (!copyRes(res, out)) continue;
            resDirs.add(out);
            // Support layouts form the reference set; androidx layouts are compared against it.
            if (aar.rank == 0) collectLayouts(out, primaryLayouts);
            if (aar.rank == 2) secondaries.add(aar);
        }
        // With no support layouts nothing can clash, so separation is skipped.
        if (!primaryLayouts.isEmpty()) separateSecondary(secondaries, resOut, primaryLayouts);
        Path assets = mergeAssets(main, Paths.get(opt("assets", "src/main/assets")).toAbsolutePath());
        runAapt(frameworkRes, appRes, resDirs, assets);
        System.out.println("AarPrep: " + main.size() + " AARs, " + resDirs.size() + " res folders, R for "
                + rPackages.size() + " packages, " + axLayouts.size() + " androidx layouts kept apart, "
                + (System.currentTimeMillis() - start) + " ms");
    }

    static boolean canRun(String cmd) {
        try {
            // Runs "cmd version" and drains its output before waitFor so a full pipe cannot stall
            // it. A start failure or a nonzero exit means the tool is unavailable.
            Process p = new ProcessBuilder(cmd, "version").redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            return p.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    List<Path> readList(String key) throws IOException {
        String f = opt(key, null);
        if (f == null || !Files.exists(Paths.get(f))) return List.of();
        String text = Files.readString(Paths.get(f)).trim();
        if (text.isEmpty()) return List.of();
        // The file holds a classpath joined with the platform path separator; only .aar entries
        // are kept and jars are ignored.
        return Arrays.stream(text.split(File.pathSeparator)).map(String::trim)
                .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------------------------------- AARs

    List<Aar> unpack(List<Path> aars, String kind, Path classes) throws IOException {
        // Prefixes are matched with startsWith against the manifest package, so androidx.appcompat
        // ranks 2 with the defaults.
        List<String> primary = List.of(opt("primaryPackages", "android.support.,android.arch.").split(","));
        List<String> secondary = List.of(opt("secondaryPackages", "androidx.").split(","));
        List<Aar> out = new ArrayList<>();
        Files.createDirectories(classes);
        for (int i = 0; i < aars.size(); i++) {
            Path aar = aars.get(i);
            // The three-digit index keeps two AARs with the same file name apart, e.g.
            // 007-core.aar.
            Path dir = target.resolve("aar").resolve(kind).resolve(String.format("%03d-%s", i, aar.getFileName()));
            // Cleared first so files from an earlier run cannot linger.
            deleteTree(dir);
            unzip(aar, dir);
            for (Path jar : jarsOf(dir)) extractJar(jar, classes);
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // An AAR without a manifest gets package "" and ranks 1 under the default prefixes.
            int rank = primary.stream().anyMatch(pkg::startsWith) ? 0 : secondary.stream().anyMatch(pkg::startsWith) ? 2 : 1;
            out.add(new Aar(i, aar, dir, pkg, rank));
        }
        return out;
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then the libs jars in sorted order. A later jar overwrites
        // same-named entries from an earlier one in classes.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, such as ../x, are skipped.
                if (!p.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    void extractJar(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                String upper = name.toUpperCase(Locale.ROOT);
                // Skips directories, the jar manifest and signature files under META-INF; every
                // other entry, resources included, is copied.
                if (e.isDirectory() || upper.equals("META-INF/MANIFEST.MF") || (upper.startsWith("META-INF/")
                        && (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA")))) {
                    continue;
                }
                Path p = classes.resolve(name).normalize();
                if (!p.startsWith(classes)) continue;
                byte[] data = in.readAllBytes();
                Files.createDirectories(p.getParent());
                Files.write(p, data);
                // Only .class entries are scanned. The bytes are kept in memory because the zip
                // stream can be read only once.
                if (name.endsWith(".class")) scanRRefs(data);
            }
        }
    }

    void scanRRefs(byte[] classFile) {
        // ISO-8859-1 maps each byte to one char, so names in the constant pool can be matched as
        // text without decoding errors.
        Matcher m = R_REF.matcher(new String(classFile, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            String pkg = m.group(1).replace('/', '.');
            // Drops the trailing dot, so androidx.core. becomes androidx.core. The framework's R
            // and internal R are not collected.
            pkg = pkg.substring(0, pkg.length() - 1);
            if (!pkg.equals("android") && !pkg.startsWith("com.android.internal")) rPackages.add(pkg);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return "";
        // Uses a regex, not an XML parser; the first package="..." in the file wins.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    Set<String> readFrameworkAttrs(Path frameworkRes) throws IOException, InterruptedException {
        // Collects names from lines like "spec resource 0x... android:attr/NAME". The exit status
        // is waited for but not checked.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:attr/([A-Za-z0-9_]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    // ----------------------------------------------------------------------------- res rewriting

    void scanAppRes(Path appRes) throws Exception {
        if (!Files.isDirectory(appRes)) return;
        for (Path f : valuesFiles(appRes)) {
            Document d = parse(f);
            for (Element e : children(d.getDocumentElement())) {
                if (e.getTagName().equals("attr")) definedAttrs.add(e.getAttribute("name"));
                if (e.getTagName().equals("declare-styleable")) {
                    // Only styleable children with a format or child elements count as
                    // definitions; a bare attr element is a reference.
                    for (Element a : children(e)) if (isDefinition(a)) definedAttrs.add(a.getAttribute("name"));
                }
            }
        }
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Picks any XML whose folder name starts with values, e.g. values-v21, in sorted path
            // order.
            return s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Copies an AAR's res, rewritten for aapt v1; false when it holds no files. */
    boolean copyRes(Path res, Path out) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Sorting makes the rewrite order, and so which duplicate attr stays a definition, the
            // same on every run.
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        if (files.isEmpty()) return false;
        for (Path f : files) {
            Path dest = out.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            String folder = f.getParent().getFileName().toString();
            // Non-XML files such as PNGs are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            } else if (folder.startsWith("values")) {
                Document d = parse(f);
                rewriteValues(d);
                write(d, dest);
            } else {
                String text = Files.readString(f);
                // Only files mentioning android: or aapt: are parsed, since others hold no
                // framework attribute to drop.
                if (text.contains("android:") || text.contains("aapt:")) {
                    Document d = parse(f);
                    // An unchanged document is copied byte for byte rather than re-serialized.
                    if (dropUnknownAttributes(d.getDocumentElement())) {
                        write(d, dest);
                        continue;
                    }
                }
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return true;
    }

    /** Drops android:X attributes that API 29 lacks; true when something changed. */
    boolean dropUnknownAttributes(Element e) {
        boolean changed = false;
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts the indexes after it.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            String n = attrs.item(i).getNodeName();
            // substring(8) strips "android:", so android:foo is checked as foo against the API 29
            // set.
            if (n.startsWith("android:") && !frameworkAttrs.contains(n.substring(8))) {
                e.removeAttribute(n);
                changed = true;
            }
        }
        for (Element c : children(e)) changed |= dropUnknownAttributes(c);
        return changed;
    }

    void rewriteValues(Document d) {
        Element root = d.getDocumentElement();
        // children() returns a snapshot list, so replacing or removing root's children here does
        // not disturb the loop.
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                // Turns <id name="x"/> into <item type="id" name="x"/>.
                case "id" -> {
                    Element item = d.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                }
                case "attr" -> {
                    String name = e.getAttribute("name");
                    // Top-level android: attr entries are left as they are.
                    if (name.startsWith("android:")) continue;
                    // add returns false for a name seen before, so a second top-level definition
                    // is removed and the first stays.
                    if (!definedAttrs.add(name)) root.removeChild(e);
                }
                case "declare-styleable" -> {
                    for (Element a : children(e)) {
                        String name = a.getAttribute("name");
                        if (name.startsWith("android:")) {
                            String fw = name.substring(8);
                            // A framework attr API 29 lacks is renamed, so android:foo becomes
                            // fwcompat_foo. It is recorded per styleable so editR can add
                            // NAME_android_foo beside NAME_fwcompat_foo.
                            if (!frameworkAttrs.contains(fw)) {
                                a.setAttribute("name", FW + fw);
                                styleableAliases.computeIfAbsent(e.getAttribute("name"), k -> new TreeSet<>()).add(fw);
                                // The definition is appended to the values file where the attr
                                // first appears. Its format accepts every value kind, so any use
                                // validates.
                                if (fwAttrsDeclared.add(fw)) {
                                    Element def = d.createElement("attr");
                                    def.setAttribute("name", FW + fw);
                                    def.setAttribute("format", "reference|string|integer|float|boolean|color|dimension|fraction");
                                    root.appendChild(def);
                                }
                            }
                        } else if (isDefinition(a) && !definedAttrs.add(name)) {
                            // A repeated definition inside a styleable becomes a bare reference to
                            // the attr already defined.
                            e.replaceChild(reference(d, name), a);
                        }
                    }
                }
                case "style" -> {
                    for (Element item : children(e)) {
                        String name = item.getAttribute("name");
                        // Style items naming framework attrs that API 29 lacks are dropped.
                        if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) e.removeChild(item);
                    }
                }
                // Resource kinds aapt v1 knows are kept unchanged.
                case "string", "string-array", "plurals", "color", "dimen", "integer", "integer-array", "array", "bool",
                     "item", "fraction", "drawable", "eat-comment", "skip", "public", "add-resource" -> { }
                default -> root.removeChild(e); // e.g. <macro>, <overlayable>: not known to aapt v1
            }
        }
    }

    static boolean isDefinition(Element a) {
        // A format attribute or enum/flag children make it a definition; an empty element only
        // refers to an existing attr.
        return a.hasAttribute("format") || !children(a).isEmpty();
    }

    static Element reference(Document d, String name) {
        Element ref = d.createElement("attr");
        ref.setAttribute("name", name);
        return ref;
    }

    // --------------------------------------------------- support library vs androidx: same names

    static void collectLayouts(Path res, Map<String, byte[]> layouts) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("layout")).collect(Collectors.toList())) {
                // putIfAbsent keeps the first file for each relative path, such as
                // layout/abc_screen_simple.xml.
                layouts.putIfAbsent(res.relativize(f).toString(), Files.readAllBytes(f));
            }
        }
    }

    /**
     * Both libraries ship layouts such as abc_screen_simple that name their own view classes. aapt
     * keeps one of each name, the support one; the androidx copies that differ become ax_NAME
     * (and so do the androidx files that include one), androidx styles that lead to them are copied
     * as ax_STYLE, each theme item pointing at such a style gets an ax_ twin, and androidx R is
     * pointed at the ax_ names after aapt.
     */
    void separateSecondary(List<Aar> secondaries, Path resOut, Map<String, byte[]> primary) throws Exception {
        Set<String> primaryNames = new HashSet<>();
        // Base names without folder qualifier or extension, e.g. abc_screen_simple.
        for (String k : primary.keySet()) primaryNames.add(baseName(k));
        Map<String, Path> secondaryLayouts = new TreeMap<>();
        for (Aar aar : secondaries) {
            Path res = resOut.resolve(aar.dir.getFileName());
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("layout")).collect(Collectors.toList())) {
                    String rel = res.relativize(f).toString();
                    // Keyed by AAR folder plus relative path, so the same layout in two androidx
                    // AARs is kept as two entries.
                    secondaryLayouts.put(aar.dir.getFileName() + "/" + rel, f);
                    byte[] same = primary.get(rel);
                    // Renames a layout only when its bytes differ from the support file at the
                    // same relative path.
                    if (same != null && !Arrays.equals(same, Files.readAllBytes(f))) axLayouts.add(baseName(rel));
                }
            }
        }
        // Repeats until stable. A secondary layout that shares a support name and references an
        // ax_ layout is renamed too, which can pull in its own includers on the next pass. For
        // example, if abc_a includes abc_b and abc_b differs, abc_a joins on the following pass.
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Path f : secondaryLayouts.values()) {
                String name = baseName(f.toString());
                // A layout with no support counterpart cannot clash, so it keeps its name even
                // when it includes an ax_ layout; its references are still rewritten below.
                if (axLayouts.contains(name) || !primaryNames.contains(name)) continue;
                Matcher m = LAYOUT_REF.matcher(Files.readString(f));
                while (m.find()) {
                    if (axLayouts.contains(m.group(1))) {
                        axLayouts.add(name);
                        grew = true;
                        break;
                    }
                }
            }
        }
        if (axLayouts.isEmpty()) return;
        // Rewrites the @layout references in every secondary layout. Renamed ones are written as
        // ax_ siblings and the original file is deleted.
        for (Path f : secondaryLayouts.values()) {
            String text = rewriteLayoutRefs(Files.readString(f));
            String name = baseName(f.toString());
            Path dest = axLayouts.contains(name) ? f.resolveSibling(AX + f.getFileName()) : f;
            Files.writeString(dest, text);
            if (!dest.equals(f)) Files.delete(f);
        }
        List<Path> values = new ArrayList<>();
        for (Aar aar : secondaries) values.addAll(valuesFiles(resOut.resolve(aar.dir.getFileName())));
        // Styles come after layouts because they depend on the final axLayouts set.
        copyStylesLeadingToAx(values);
    }

    String rewriteLayoutRefs(String text) {
        Matcher m = LAYOUT_REF.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String n = m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement("@layout/" + (axLayouts.contains(n) ? AX + n : n)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    void copyStylesLeadingToAx(List<Path> files) throws Exception {
        Map<Path, Document> docs = new LinkedHashMap<>();
        Map<String, List<Element>> styles = new LinkedHashMap<>();
        for (Path f : files) {
            Document d = parse(f);
            docs.put(f, d);
            for (Element e : children(d.getDocumentElement())) {
                // Styles are grouped by name across all values files, since one name may be
                // defined in several qualifier folders.
                if (e.getTagName().equals("style")) styles.computeIfAbsent(e.getAttribute("name"), k -> new ArrayList<>()).add(e);
            }
        }
        Set<String> copied = new LinkedHashSet<>();
        styles.forEach((name, defs) -> {
            for (Element s : defs) {
                for (Element item : children(s)) {
                    // A style is marked for copying when any of its items references an ax_
                    // layout.
                    Matcher m = LAYOUT_REF.matcher(item.getTextContent());
                    while (m.find()) if (axLayouts.contains(m.group(1))) copied.add(name);
                }
            }
        });
        // Spreads the marking to child styles, by explicit parent or dotted name, until no new
        // name is added.
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Map.Entry<String, List<Element>> e : styles.entrySet()) {
                if (copied.contains(e.getKey())) continue;
                // copied.add is true only for a new name, which triggers another pass.
                for (Element s : e.getValue()) if (copied.contains(parentOf(s))) grew |= copied.add(e.getKey());
            }
        }
        if (copied.isEmpty()) return;
        for (Map.Entry<Path, Document> entry : docs.entrySet()) {
            Document d = entry.getValue();
            Element root = d.getDocumentElement();
            for (Element s : children(root)) {
                if (!s.getTagName().equals("style")) continue;
                String name = s.getAttribute("name");
                if (copied.contains(name)) {
                    // The copy is named ax_NAME. Its parent becomes the ax_ parent when that is
                    // copied too, and its items' layout references point at ax_ layouts.
                    Element copy = (Element) s.cloneNode(true);
                    copy.setAttribute("name", AX + name);
                    String parent = parentOf(s);
                    if (!parent.isEmpty()) copy.setAttribute("parent", (copied.contains(parent) ? AX : "") + parent);
                    for (Element item : children(copy)) item.setTextContent(rewriteLayoutRefs(item.getTextContent()));
                    root.appendChild(copy);
                }
                // Runs for every style, copied or not. An item whose value is @style/S with S
                // copied gets a twin ax_ATTR pointing to @style/ax_S, and ax_ATTR is declared once
                // as a reference attr.
                for (Element item : children(s)) {
                    Matcher m = STYLE_REF.matcher(item.getTextContent().trim());
                    String attr = item.getAttribute("name");
                    // Items on android: attrs get no twin.
                    if (m.matches() && copied.contains(m.group(1)) && !attr.startsWith("android:")) {
                        Element twin = d.createElement("item");
                        twin.setAttribute("name", AX + attr);
                        twin.setTextContent("@style/" + AX + m.group(1));
                        s.appendChild(twin);
                        if (axAttrs.add(attr)) {
                            Element def = d.createElement("attr");
                            def.setAttribute("name", AX + attr);
                            def.setAttribute("format", "reference");
                            root.appendChild(def);
                        }
                    }
                }
            }
            // Every secondary values file is written back, whether changed or not.
            write(d, entry.getKey());
        }
    }

    static String parentOf(Element style) {
        if (style.hasAttribute("parent")) {
            String p = style.getAttribute("parent");
            // @style/Foo gives Foo and an @android: parent gives "", so framework styles are never
            // marked. A bare name is kept as is.
            return p.startsWith("@style/") ? p.substring(7) : p.startsWith("@android:") ? "" : p;
        }
        String n = style.getAttribute("name");
        // Without a parent attribute, the dotted prefix is the parent: Theme.A.B gives Theme.A.
        return n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : "";
    }

    static String baseName(String path) {
        String n = Paths.get(path).getFileName().toString();
        // Keeps the text before the first dot, so abc_screen_simple.xml gives abc_screen_simple.
        return n.substring(0, n.indexOf('.'));
    }

    // ------------------------------------------------------------------------------ assets, aapt

    Path mergeAssets(List<Aar> aars, Path appAssets) throws IOException {
        Path out = target.resolve("merged-assets");
        deleteTree(out);
        Files.createDirectories(out);
        List<Path> sources = new ArrayList<>();
        // AAR assets are copied in rank order and the app's last. On a shared path the app's file
        // overwrites a library's, and a later AAR overwrites an earlier one.
        for (Aar a : aars) sources.add(a.dir.resolve("assets"));
        sources.add(appAssets);
        for (Path src : sources) {
            if (!Files.isDirectory(src)) continue;
            try (Stream<Path> s = Files.walk(src)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path dest = out.resolve(src.relativize(f).toString());
                    Files.createDirectories(dest.getParent());
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return out;
    }

    void runAapt(Path frameworkRes, Path appRes, List<Path> resDirs, Path assets) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        String manifestPkg = manifestPackage(Paths.get(opt("manifest", "src/main/AndroidManifest.xml")));
        // Each package whose R the classes reference, plus extraPackages, gets its own R.java. The
        // manifest package is removed from the list because aapt generates its R anyway.
        Set<String> extra = new TreeSet<>(rPackages);
        // extraPackages is colon-separated, the same syntax --extra-packages takes.
        for (String p : opt("extraPackages", "").split(":")) if (!p.isBlank()) extra.add(p.trim());
        extra.remove(manifestPkg);
        // -m creates package folders under -J, and --auto-add-overlay lets later -S folders add
        // resources that earlier ones lack. --max-res-version 29 makes aapt skip res folders
        // qualified above v29.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29",
                "-M", Paths.get(opt("manifest", "src/main/AndroidManifest.xml")).toAbsolutePath().toString()));
        // App res is the first -S, so it takes precedence over the AARs' resources of the same
        // name.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-A", assets.toString(), "-I", frameworkRes.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (!extra.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extra)));
        String rename = opt("renameManifestPackage", null);
        if (rename != null) cmd.addAll(List.of("--rename-manifest-package", rename));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads the whole output before waitFor so aapt cannot block on a full pipe.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed:\n" + String.join(" ", cmd) + "\n" + output);
        }
        if (!output.isBlank()) System.out.println(output.trim());
        List<String> secondary = List.of(opt("secondaryPackages", "androidx.").split(","));
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                // Turns the R.java folder relative to gen into a package, so androidx/appcompat
                // becomes androidx.appcompat.
                String pkg = gen.relativize(r.getParent()).toString().replace(File.separatorChar, '.');
                editR(r, secondary.stream().anyMatch(pkg::startsWith));
            }
        }
    }

    /** Adds styleable aliases for renamed framework attrs, and points androidx R at the ax_ copies. */
    void editR(Path r, boolean secondary) throws IOException {
        List<String> lines = Files.readAllLines(r);
        Map<String, String> values = new HashMap<>();
        // Matches one int field declaration; int[] styleable arrays do not match.
        Pattern field = Pattern.compile("\\s*public static (?:final )?int ([A-Za-z0-9_]+)\\s*=\\s*([^;]+);");
        String cls = "";
        // The first pass maps "class.field" to the literal after "=", so the second pass can look
        // up an ax_ counterpart's value.
        for (String line : lines) {
            Matcher c = Pattern.compile("public static (?:final )?class (\\w+)").matcher(line);
            if (c.find()) cls = c.group(1);
            Matcher m = field.matcher(line);
            if (m.matches()) values.put(cls + "." + m.group(1), m.group(2));
        }
        List<String> out = new ArrayList<>();
        cls = "";
        for (String line : lines) {
            Matcher c = Pattern.compile("public static (?:final )?class (\\w+)").matcher(line);
            if (c.find()) cls = c.group(1);
            Matcher m = field.matcher(line);
            // In androidx R only, a renamed layout or twinned attr takes its ax_ counterpart's
            // value. R.layout.abc_screen_simple then carries ax_abc_screen_simple's id.
            if (m.matches() && secondary) {
                String name = m.group(1);
                String to = cls.equals("layout") && axLayouts.contains(name) ? values.get("layout." + AX + name)
                        : cls.equals("attr") && axAttrs.contains(name) ? values.get("attr." + AX + name) : null;
                // replace swaps the value text wherever it occurs in the line.
                if (to != null) line = line.replace(m.group(2), to);
            }
            out.add(line);
            // In every R, each NAME_fwcompat_X index line is followed by a copy named
            // NAME_android_X with the same index.
            if (m.matches() && cls.equals("styleable")) {
                for (Map.Entry<String, Set<String>> e : styleableAliases.entrySet()) {
                    for (String fw : e.getValue()) {
                        if (m.group(1).equals(e.getKey() + "_" + FW + fw)) {
                            out.add(line.replace(e.getKey() + "_" + FW + fw, e.getKey() + "_android_" + fw));
                        }
                    }
                }
            }
        }
        Files.write(r, out);
    }

    // ------------------------------------------------------------------------------------ helpers

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, names like android:text stay plain attribute names that the
        // rewriters compare as strings.
        dbf.setNamespaceAware(false);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static void write(Document d, Path f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        Files.createDirectories(f.getParent());
        try (OutputStream out = Files.newOutputStream(f)) {
            t.transform(new DOMSource(d), new StreamResult(out));
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        // Keeps element nodes only, skipping text and comments. A new list lets callers remove or
        // replace children while looping.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element el) list.add(el);
        return list;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order visits children before their folders, so each folder is empty when it
            // is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
