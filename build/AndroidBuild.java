// The build's Android step (run by Maven in generate-sources; no Gradle, no SDK download):
// puts the AARs' classes on the class paths, links the app's and the AARs' res with Debian's aapt against
// the API 29 framework-res.apk, writes R for the app and each library package, the resource apk and
// Robolectric's test_config.properties, generates the ViewBinding classes from res/layout, and mirrors the
// sources that are in the build (all of src/main/java less the pom's excluded.sources list) to target/android/src.
// Usage: java build/AndroidBuild.java <basedir> <build dir> <framework-res.apk> "<excluded sources>"
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * State shared by all steps lives in static fields, so main has to set base, target and out before
 * anything else runs.
 */
public class AndroidBuild {
    /**
     * base is the project directory, target is the build directory, and out is target/android,
     * which holds every generated file.
     */
    static Path base, target, out;
    /**
     * Holds a "type/name" entry, such as "attr/textColor", for each public framework resource.
     * loadFramework fills it, so it has to run before any rewriteRes call.
     */
    static Set<String> frameworkPublic = new HashSet<>();
    /**
     * Collects every name removed while rewriting res, repeats included, so that main can report
     * them once.
     */
    static List<String> dropped = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        out = target.resolve("android");
        Path frameworkRes = Paths.get(args[2]);
        // The optional fourth argument holds paths relative to src/main/java, separated by
        // whitespace and using '/' (for example "a6/Foo.kt"). Blank pieces left by leading or
        // trailing spaces are filtered out.
        Set<String> excluded = Arrays.stream(args.length > 3 ? args[3].split("\\s+") : new String[0])
                .filter(s -> !s.isBlank()).collect(Collectors.toSet());
        Files.createDirectories(out);
        mirrorSources(excluded);
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR listed in both files is removed from the test list, so its classes are unpacked
        // only once, into target/classes.
        testAars.removeAll(mainAars);
        unpackClasses(mainAars, target.resolve("classes"), "main");
        unpackClasses(testAars, target.resolve("test-classes"), "test");
        // This must come before rewriteRes, because rewriteXml checks every android: name against
        // frameworkPublic.
        loadFramework(frameworkRes);
        Path gen = out.resolve("gen");
        // gen is cleared so that R and binding files for packages or layouts that no longer exist
        // don't linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        // res: the app's first, then each AAR's (aapt -S: earlier dirs win over later ones)
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", copyManifest().toString(), "-I", frameworkRes.toString(), "-J", gen.toString(),
                "--output-text-symbols", out.toString(), "-F", out.resolve("resources.ap_").toString()));
        Path resCopies = out.resolve("res");
        // The rewritten copies are rebuilt on every run, because rewriteRes does not clear its
        // destination.
        deleteTree(resCopies);
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(rewriteRes(appRes, resCopies.resolve("app")).toString());
        }
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            // The file name without ".aar" names both the extracted directory and the rewritten
            // res copy.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve("aar").resolve(name);
            extractAar(aar, dir);
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(rewriteRes(dir.resolve("res"), resCopies.resolve(name)).toString());
            }
            // A library gets its own R only if it declares a package and ships a non-empty R.txt.
            // putIfAbsent keeps the first AAR's R.txt for each package.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
                libSymbols.putIfAbsent(pkg, dir.resolve("R.txt"));
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // This runs after every rewriteRes call, since those calls fill dropped. The count
        // includes repeats; the examples are distinct, with at most eight shown.
        if (!dropped.isEmpty()) {
            System.out.println("[android] dropped for aapt 1 / API 29: " + dropped.size() + " items, e.g. "
                    + dropped.stream().distinct().limit(8).collect(Collectors.joining(", ")));
        }
        run(cmd);
        // aapt wrote R.txt into out because of --output-text-symbols. It holds the final ids of
        // the merged app and library resources.
        Map<String, String> symbols = readSymbols(out.resolve("R.txt"));
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            // aapt writes R only for the manifest's package, so each library package gets an R
            // built from its own R.txt with the merged ids. The app's own package is skipped so
            // the R that aapt generated there is kept.
            if (!lib.getKey().equals("com.drasavel.answer")) writeLibraryR(lib.getKey(), lib.getValue(), symbols, gen);
        }
        // The binding classes refer to R.id and R.layout, so they are generated only when the app
        // has a layout folder.
        if (Files.isDirectory(appRes.resolve("layout"))) generateBindings(appRes.resolve("layout"), gen);
        // Robolectric finds this file on the test class path at
        // com/android/tools/test_config.properties. It points Robolectric at the copied manifest,
        // the linked resource apk and the package whose R to use.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + out.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.drasavel.answer\n");
    }

    // ---- sources ----
    static void mirrorSources(Set<String> excluded) throws IOException {
        Path src = base.resolve("src/main/java");
        Path dst = out.resolve("src");
        // The mirror is cleared first, so deleted or newly excluded sources disappear. This also
        // lets the plain Files.copy below work without a replace option.
        deleteTree(dst);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The path is normalised to '/' so it matches the excluded entries on any
                // platform.
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path to = dst.resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(f, to);
            }
        }
    }

    // ---- AAR classes ----
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        // The file holds one path-separator-joined list, and only .aar entries are kept. An empty
        // file gives an empty list, because "" doesn't end in ".aar"; a missing file does too.
        for (String p : Files.readString(file).trim().split(File.pathSeparator)) {
            if (p.endsWith(".aar")) list.add(Paths.get(p));
        }
        return list;
    }

    static void unpackClasses(List<Path> aars, Path dest, String tag) throws IOException {
        // Each tag has its own marker file, which records the AAR list that was last unpacked.
        Path marker = target.resolve("android/unpacked-" + tag + ".txt");
        String key = aars.toString();
        // Unpacking is skipped only when the list is unchanged and the destination still exists.
        if (Files.exists(marker) && Files.readString(marker).equals(key) && Files.isDirectory(dest)) return;
        Files.createDirectories(dest);
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    // Classes come from the AAR's classes.jar and from any jar under libs/.
                    if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), dest);
                    }
                }
            }
        }
        // The marker is written only after every AAR is unpacked, so a failure partway through
        // makes the next run repeat all of them.
        Files.writeString(marker, key);
    }

    static void unzipJar(InputStream in, Path dest) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories are skipped, and so is META-INF, except for .kotlin_module files, which
            // the Kotlin compiler reads for top-level declarations.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module"))) continue;
            Path to = dest.resolve(n);
            Files.createDirectories(to.getParent());
            if (n.endsWith(".class")) {
                // readAllBytes on a ZipInputStream reads just the current entry. Like the copy
                // below, it overwrites files from earlier jars, so the last AAR wins on clashes.
                Files.write(to, jetify(jar.readAllBytes()));
            } else {
                Files.copy(jar, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // Libraries still built against the old support library (android.support.*) name it in their class files;
    // Android's build rewrites those names to AndroidX ("jetifier"). The same here, in the constant pool's strings.
    static final String[][] JETIFY = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
            {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    };

    /**
     * Rewrites only the CONSTANT_Utf8 entries of a class file's constant pool, which hold class
     * names and descriptors such as "Landroid/support/annotation/NonNull;". The other entries are
     * copied at their fixed sizes, and all indices stay the same, so the bytes after the pool are
     * copied unchanged. ISO-8859-1 maps each byte to one char, so non-ASCII bytes survive the
     * round trip. The replacements run in JETIFY order, so "android/support/v4/view/ViewPager" has
     * already become androidx/viewpager/widget/ViewPager before the general "v4/view/" prefix rule
     * is applied.
     */
    static byte[] jetify(byte[] cls) throws IOException {
        // Classes that don't contain the old prefix anywhere are returned as the same array,
        // without being parsed.
        if (!new String(cls, StandardCharsets.ISO_8859_1).contains("android/support/")) return cls;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // The header is copied as is: the magic number, the minor version, then the major version.
        o.writeInt(in.readInt());
        o.writeShort(in.readUnsignedShort());
        o.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        o.writeShort(count);
        // Constant pool entries are numbered from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            o.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    String s = new String(b, StandardCharsets.ISO_8859_1);
                    for (String[] m : JETIFY) s = s.replace(m[0], m[1]);
                    b = s.getBytes(StandardCharsets.ISO_8859_1);
                    o.writeShort(b.length);
                    o.write(b);
                    break;
                }
                // Long and Double entries take up two pool slots, so the index skips one.
                case 5: case 6: o.writeLong(in.readLong()); i++; break;
                // These tags have four-byte bodies: Integer, Float, the three member references,
                // NameAndType, Dynamic and InvokeDynamic.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: o.writeInt(in.readInt()); break;
                // A MethodHandle entry is a kind byte followed by a two-byte index.
                case 15: o.writeByte(in.readUnsignedByte()); o.writeShort(in.readUnsignedShort()); break;
                // These tags have two-byte index bodies: Class, String, MethodType, Module and
                // Package.
                case 7: case 8: case 16: case 19: case 20: o.writeShort(in.readUnsignedShort()); break;
                // The length of an unknown tag can't be known, so the rest of the pool can't be
                // walked.
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Fields, methods and attributes follow the pool and are copied untouched.
        in.transferTo(o);
        o.flush();
        return bytes.toByteArray();
    }

    static void extractAar(Path aar, Path dir) throws IOException {
        deleteTree(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only res/, R.txt and the manifest are needed for linking and for the library R;
                // classes are handled by unpackClasses.
                if (e.isDirectory() || !(n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) continue;
                Path to = dir.resolve(n);
                Files.createDirectories(to.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, to);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." anywhere in the text is taken. A null result means the library
        // gets no R of its own.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static Path copyManifest() throws IOException {
        Path to = out.resolve("AndroidManifest.xml");
        Files.copy(base.resolve("src/main/AndroidManifest.xml"), to, StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    // ---- res rewriting for aapt 1 against API 29 ----
    static void loadFramework(Path apk) throws Exception {
        Path cache = target.resolve("android/framework-public.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", apk.toString()).redirectErrorStream(true).start();
            // Only spec lines with flags=0x40000000 count, which marks public entries. The
            // captured "type/name", for example "attr/textColor", is what knownAndroid looks up.
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+/[\\w.]+): flags=0x40000000");
            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(line);
                    if (m.find()) sb.append(m.group(1)).append('\n');
                }
            }
            // The output is read to the end before waiting, so a full pipe can't stall aapt.
            p.waitFor();
            // The cache is reused on later runs without running aapt again.
            Files.writeString(cache, sb);
        }
        frameworkPublic.addAll(Files.readAllLines(cache));
    }

    static boolean knownAndroid(String type, String name) {
        return frameworkPublic.contains(type + "/" + name);
    }

    static Path rewriteRes(Path res, Path dest) throws Exception {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path to = dest.resolve(res.relativize(f).toString());
                Files.createDirectories(to.getParent());
                if (f.toString().endsWith(".xml")) {
                    // The parent folder's name, for example "values-v21" or "layout", decides
                    // which rewrite rules apply. Non-XML files are copied unchanged.
                    Files.writeString(to, rewriteXml(Files.readString(f), f.getParent().getFileName().toString()));
                } else {
                    Files.copy(f, to);
                }
            }
        }
        return dest;
    }

    /**
     * The leading whitespace is part of the match, so removing an attribute also removes its
     * separator. Group 1 is "android:x" and group 2 is "x".
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("\\s(android:(\\w+))\\s*=\\s*\"[^\"]*\"");
    static final Pattern ANDROID_REF = Pattern.compile("([@?])android:(?:(\\w+)/)?([\\w.]+)");

    static String rewriteXml(String xml, String folder) {
        // <id name="x"/> -> <item type="id" name="x"/>
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // This also covers the empty paired form <id name="x"></id>.
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // <macro .../> is newer than aapt 1
        xml = dropElements(xml, "macro", "macro");
        // Values folders (values, values-night and so on) get three passes. Every other folder
        // only has its android: attributes filtered.
        if (folder.startsWith("values")) {
            // declare-styleable: <attr name="android:x" format=".."/> -> no format; unknown android attrs dropped
            Matcher m = Pattern.compile("<attr\\s[^>]*?name=\"android:(\\w+)\"[^>]*?(/>|>\\s*</attr>)").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String name = m.group(1);
                String rep = knownAndroid("attr", name) ? "<attr name=\"android:" + name + "\"/>" : "";
                if (rep.isEmpty()) dropped.add("android:" + name);
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            xml = sb.toString();
            // style items naming unknown android attrs
            m = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*>.*?</item>", Pattern.DOTALL).matcher(xml);
            sb = new StringBuilder();
            while (m.find()) {
                boolean keep = knownAndroid("attr", m.group(1)) && refsKnown(m.group());
                if (!keep) dropped.add("android:" + m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
            }
            m.appendTail(sb);
            xml = sb.toString();
            // values referencing unknown framework resources, and percentage dimens
            m = Pattern.compile("<(item|color|dimen)\\s+name=\"(\\w+)\"[^>]*>([^<]*)</\\1>").matcher(xml);
            sb = new StringBuilder();
            while (m.find()) {
                boolean keep = refsKnown(m.group(3)) && !(m.group(1).equals("dimen") && m.group(3).trim().endsWith("%"));
                if (!keep) dropped.add(m.group(2));
                m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
            }
            m.appendTail(sb);
            xml = sb.toString();
        } else {
            // layouts, drawables, colors ...: drop unknown android:x="" attributes and values naming unknown resources
            Matcher m = ANDROID_ATTR.matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                boolean keep = knownAndroid("attr", m.group(2)) && refsKnown(m.group());
                if (!keep) dropped.add(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
            }
            m.appendTail(sb);
            xml = sb.toString();
        }
        return xml;
    }

    static boolean refsKnown(String text) {
        Matcher r = ANDROID_REF.matcher(text);
        while (r.find()) {
            // A reference with no type, as in ?android:x, is looked up as an attr. Text with no
            // references passes.
            String type = r.group(2) == null ? "attr" : r.group(2);
            if (!knownAndroid(type, r.group(3))) return false;
        }
        return true;
    }

    static String dropElements(String xml, String tag, String what) {
        String before = xml;
        // Self-closing elements are removed first, then paired ones, each up to the nearest
        // closing tag. \b stops longer tag names that begin with tag from matching.
        xml = xml.replaceAll("(?s)<" + tag + "\\b[^>]*/>", "").replaceAll("(?s)<" + tag + "\\b[^>]*>.*?</" + tag + ">", "");
        // The label is recorded once per call, however many elements were removed.
        if (!xml.equals(before)) dropped.add(what);
        return xml;
    }

    // ---- R classes ----
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // A line such as "int id tv_left_text 0x7f080123" is stored as the key "id
            // tv_left_text" with the value "int 0x7f080123". The limit of 4 keeps an int[] value
            // "{ 0x..., 0x... }" in one piece, and shorter lines are skipped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return map;
    }

    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> app, Path gen) throws IOException {
        // A TreeMap emits the nested type classes sorted by resource type.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String value = app.get(p[1] + " " + p[2]);
            // The fallback tries the styleable name with "_android_" replaced by "_", so
            // Foo_android_textColor is looked up as Foo_textColor.
            if (value == null && p[1].equals("styleable") && p[2].contains("_android_")) {
                value = app.get(p[1] + " " + p[2].replace("_android_", "_"));
            }
            if (value == null) {
                // Symbols missing from the merged table, such as those removed while rewriting,
                // become 0 or an empty array, which keeps the library R compilable.
                if (!p[0].equals("int[]")) value = "int 0";
                else value = "int[] { }";
            }
            String[] tv = value.split(" ", 2);
            // This emits, for example, "public static int[] Foo = new int[]{ 0x..., 0x... };". The
            // Java type comes from the app's value, not from the library's line.
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static ").append(tv[0]).append(' ')
                    .append(p[2]).append(" = ").append(tv[1].startsWith("{") ? "new int[]" + tv[1] : tv[1]).append(";\n");
        }
        StringBuilder sb = new StringBuilder("// Generated by build/AndroidBuild.java from the library's R.txt with the app's ids.\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        sb.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb);
    }

    // ---- view bindings ----
    static class Field {
        /**
         * id is the layout id without "@+id/", type is the Java type of the field, and root marks
         * the layout's top element.
         */
        String id, type;
        boolean root;
    }

    static void generateBindings(Path layouts, Path gen) throws Exception {
        Path dir = gen.resolve("com/drasavel/answer/databinding");
        Files.createDirectories(dir);
        // All layouts are parsed before any class is generated, so that collect can tell whether
        // an included layout's root is a merge. The TreeMap key is the file name without ".xml".
        Map<String, Element> roots = new TreeMap<>();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Because parsing isn't namespace aware, attributes are read by their literal prefixed
        // names, such as "android:id" and "tools:viewBindingIgnore".
        f.setNamespaceAware(false);
        try (Stream<Path> files = Files.list(layouts)) {
            for (Path p : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                roots.put(p.getFileName().toString().replace(".xml", ""), f.newDocumentBuilder().parse(p.toFile()).getDocumentElement());
            }
        }
        for (Map.Entry<String, Element> e : roots.entrySet()) {
            Element root = e.getValue();
            if ("true".equals(root.getAttribute("tools:viewBindingIgnore"))) continue;
            List<Field> fields = new ArrayList<>();
            collect(root, true, fields, roots);
            String cls = binding(e.getKey());
            String rootType = viewClass(root);
            StringBuilder sb = new StringBuilder("// Generated by build/AndroidBuild.java from res/layout/").append(e.getKey()).append(".xml.\n")
                    .append("package com.drasavel.answer.databinding;\n\n")
                    .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
                    .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\nimport com.drasavel.answer.R;\n\n")
                    .append("public final class ").append(cls).append(" implements ViewBinding {\n")
                    .append("  private final ").append(rootType).append(" rootView;\n");
            // Each field is named from its id by camel, so "tv_left_text" becomes tvLeftText.
            for (Field fd : fields) sb.append("  public final ").append(fd.type).append(' ').append(camel(fd.id)).append(";\n");
            sb.append("\n  private ").append(cls).append("(").append(rootType).append(" rootView");
            for (Field fd : fields) sb.append(", ").append(fd.type).append(' ').append(camel(fd.id));
            sb.append(") {\n    this.rootView = rootView;\n");
            for (Field fd : fields) sb.append("    this.").append(camel(fd.id)).append(" = ").append(camel(fd.id)).append(";\n");
            sb.append("  }\n\n  @Override\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n")
                    .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n")
                    .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                    .append("    View root = inflater.inflate(R.layout.").append(e.getKey()).append(", parent, false);\n")
                    .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n")
                    .append("  public static ").append(cls).append(" bind(View rootView) {\n");
            // The root element's field is the root view itself. Every other field is looked up by
            // id, and a missing view throws with its id.
            for (Field fd : fields) {
                String n = camel(fd.id);
                if (fd.root) {
                    sb.append("    ").append(fd.type).append(' ').append(n).append(" = (").append(fd.type).append(") rootView;\n");
                    continue;
                }
                // An include of a non-merge layout becomes a field of that layout's binding class,
                // which is bound from the found view.
                boolean nested = fd.type.endsWith("Binding");
                sb.append("    View ").append(n).append("View = ViewBindings.findChildViewById(rootView, R.id.").append(fd.id).append(");\n")
                        .append("    if (").append(n).append("View == null) {\n      throw new NullPointerException(\"Missing required view with ID: ")
                        .append(fd.id).append("\");\n    }\n    ").append(fd.type).append(' ').append(n).append(" = ")
                        .append(nested ? fd.type + ".bind(" + n + "View)" : "(" + fd.type + ") " + n + "View").append(";\n");
            }
            sb.append("    return new ").append(cls).append("((").append(rootType).append(") rootView");
            for (Field fd : fields) sb.append(", ").append(camel(fd.id));
            sb.append(");\n  }\n}\n");
            Files.writeString(dir.resolve(cls + ".java"), sb);
        }
    }

    static void collect(Element el, boolean isRoot, List<Field> fields, Map<String, Element> roots) {
        // Elements are visited depth first in document order. Only the first element with a given
        // id becomes a field.
        String id = el.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String name = id.substring(id.indexOf('/') + 1);
            if (fields.stream().noneMatch(x -> x.id.equals(name))) {
                Field fd = new Field();
                fd.id = name;
                fd.root = isRoot;
                if (el.getTagName().equals("include")) {
                    String layout = el.getAttribute("layout").replace("@layout/", "");
                    Element inc = roots.get(layout);
                    // An include of a merge layout has no single root view of its own, so its
                    // field is typed View. Any other include, including one whose layout wasn't
                    // found, gets that layout's binding class.
                    fd.type = inc != null && inc.getTagName().equals("merge") ? "View" : binding(layout);
                } else {
                    fd.type = viewClass(el);
                }
                fields.add(fd);
            }
        }
        // An include's children belong to the included layout, so collect doesn't descend into
        // them.
        if (el.getTagName().equals("include")) return;
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, false, fields, roots);
        }
    }

    static String viewClass(Element el) {
        String tag = el.getTagName();
        // A <view class="..."> element takes its type from its class attribute.
        if (tag.equals("view")) tag = el.getAttribute("class");
        if (tag.equals("merge") || tag.equals("include")) return "View";
        // Names with dots are already fully qualified, such as
        // androidx.constraintlayout.widget.ConstraintLayout. A bare "TextView" falls through to
        // android.widget.TextView.
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            default: return "android.widget." + tag;
        }
    }

    static String binding(String layout) {
        String c = camel(layout);
        // For example, "view_home_tab" becomes "viewHomeTab" through camel, and then
        // ViewHomeTabBinding.
        return Character.toUpperCase(c.charAt(0)) + c.substring(1) + "Binding";
    }

    static String camel(String s) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char ch : s.toCharArray()) {
            if (ch == '_') {
                // Each underscore is removed and upper-cases the next character. Leading
                // underscores are ignored, so "guideline_3" gives "guideline3" and "_tv_name"
                // gives "tvName".
                up = sb.length() > 0;
            } else {
                sb.append(up ? Character.toUpperCase(ch) : ch);
                up = false;
            }
        }
        return sb.toString();
    }

    // ---- helpers ----
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Errors are merged into the output, which is read fully before waiting so aapt can't
        // block on a full pipe. It is printed only on failure.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.out.println(output);
            throw new IllegalStateException("aapt failed");
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Sorting in reverse puts each path's children before the path itself, so every
            // directory is empty by the time it is deleted.
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
