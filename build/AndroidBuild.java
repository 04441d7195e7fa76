/*
 * Builds the library side of a JVM test run from two dependency path lists. main unpacks each AAR
 * once under target/aar. It then fills the class folders from the jars inside, and links
 * resources. Last, it writes the test config. The resource pass shares static state across files:
 * macros gathered from all libraries first, attr names already defined, and every @+id name seen,
 * which becomes one ids.xml. Order matters: unpack must run before extractClasses and
 * linkResources, which read the unpacked folders, and aapt must succeed before R.txt is turned
 * into Java.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
 * unpacks the AARs that maven-dependency-plugin listed, puts their classes on the class path
 * (target/classes for the app's, target/test-classes for the tests'), rewrites their resources
 * into a form Debian's aapt v1 accepts, links them with the app's resources into the resource
 * package Robolectric loads, and writes the R classes and Robolectric's test_config.properties.
 *
 * Usage: java build/AndroidBuild.java BASEDIR
 */
public class AndroidBuild {
    /**
     * Package of the generated app R and the custom package given to the tests; every library R
     * class extends the nested classes of this package's R.
     */
    static final String APP_PACKAGE = "net.belvano.s0";
    /**
     * Set once at the start of main; every path the other methods use is resolved against these
     * two.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> mainAars = list(target.resolve("aars-main.txt"));
        List<Path> testAars = list(target.resolve("aars-test.txt"));
        // A library on both lists belongs to the app only, so its classes go to target/classes and
        // not again to test-classes; removeAll compares Path objects, so the same jar must be
        // written the same way in both files.
        testAars.removeAll(mainAars);

        // Unpacking here is repeated later by extractClasses, but the .unpacked marker makes those
        // later calls only list jars.
        for (Path aar : mainAars) unpack(aar);
        for (Path aar : testAars) unpack(aar);
        extractClasses(mainAars, target.resolve("classes"));
        extractClasses(testAars, target.resolve("test-classes"));
        // Only the main AARs' resources are linked; test-only libraries contribute classes but no
        // resources.
        linkResources(mainAars);
        writeTestConfig();
    }

    /**
     * The file holds one class path joined with the platform path separator; blank pieces are
     * dropped, so an empty file yields an empty list.
     */
    static List<Path> list(Path file) throws IOException {
        List<Path> paths = new ArrayList<>();
        for (String p : Files.readString(file).trim().split(Pattern.quote(File.pathSeparator))) {
            if (!p.isBlank()) paths.add(Paths.get(p.trim()));
        }
        return paths;
    }

    /** group_artifact from the repository layout, so that same-named artifacts don't collide. */
    static String name(Path aar) {
        // For repository/org/ex/lib/VER/lib-VER.aar this yields ex.lib_lib: only the last two
        // group folders are kept and the version folder is left out.
        Path version = aar.getParent(), artifact = version.getParent(), group = artifact.getParent();
        return group.getParent().getFileName() + "." + group.getFileName() + "_" + artifact.getFileName();
    }

    static Path dir(Path aar) {
        return target.resolve("aar").resolve(name(aar));
    }

    /** Unzips an AAR once; returns its jars. */
    static List<String> unpack(Path aar) throws IOException {
        // The marker is created only after unzip returns, so an unpack that throws midway is
        // redone on the next run.
        Path dir = dir(aar), done = dir.resolve(".unpacked");
        if (!Files.exists(done)) {
            unzip(aar, dir, null);
            Files.createFile(done);
        }
        List<String> jars = new ArrayList<>();
        // classes.jar comes first and the libs jars follow in sorted order, which sets the
        // priority extractClasses gives to a class found twice within one AAR.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar").toString());
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(p -> jars.add(p.toString()));
            }
        }
        return jars;
    }

    /**
     * When skipExisting is not null it records entry names across calls, and an entry whose name
     * is already there is not written, so the first archive to supply a path keeps it; with null
     * every entry overwrites.
     */
    static void unzip(Path zip, Path dest, Set<String> skipExisting) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each jar's manifest is skipped so jars extracted into one folder don't overwrite
                // one another's.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path p = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path would land outside dest, such as names starting
                // with ../, are not written.
                if (!p.startsWith(dest)) continue;
                if (skipExisting != null && !skipExisting.add(e.getName())) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The first AAR in priority order wins for a class that several hold. */
    static void extractClasses(List<Path> aars, Path dest) throws IOException {
        // The stamp holds the AAR list as text; when it matches, the classes are already in place
        // and extraction is skipped.
        Path stamp = dest.resolve(".aar-classes");
        String key = aars.toString();
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        // seen is shared by all jars of all AARs in this call, so a class path is written by the
        // first jar in list order only.
        Set<String> seen = new HashSet<>();
        for (Path aar : aars) {
            for (String jar : unpack(aar)) unzip(Paths.get(jar), dest, seen);
        }
        // Created here as well so the stamp can be written even when no jar was extracted.
        Files.createDirectories(dest);
        Files.writeString(stamp, key);
    }

    // ---- resources ----

    static final Map<String, String> macros = new HashMap<>();
    /**
     * Names of attrs already defined with a format or enum/flag children, across all libraries in
     * rewrite order; later definitions are dropped or turned into references so each attr is
     * defined once in the linked set.
     */
    static final Set<String> definedAttrs = new HashSet<>();
    /**
     * Sorted so the generated ids.xml comes out the same on every run.
     */
    static final Set<String> ids = new TreeSet<>();
    /**
     * Captures the name after @+id/, for example title from android:id="@+id/title".
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    static void linkResources(List<Path> aars) throws Exception {
        Path appRes = base.resolve("src/main/res");
        Path libRes = target.resolve("aar-res");
        // aar-res is rebuilt from scratch each run, so files from an earlier rewrite never mix in.
        deleteTree(libRes);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            Path res = dir(aar).resolve("res");
            // A library without a manifest gets an empty string and so adds no package.
            String manifest = Files.exists(dir(aar).resolve("AndroidManifest.xml"))
                    ? Files.readString(dir(aar).resolve("AndroidManifest.xml")) : "";
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // Each distinct package later gets its own R in writeR, in AAR order.
            if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        // pass 1: macros, over all libraries
        for (Path res : resDirs) {
            // Macros are gathered from every library before any file is rewritten, so a macro
            // defined in one library expands in another.
            for (Path f : valuesFiles(res)) {
                String text = Files.readString(f);
                if (!text.contains("<macro")) continue;
                // Only a macro whose body is plain text between the tags is captured, and its
                // value is trimmed.
                Matcher m = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>").matcher(text);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        // The app folder is scanned but passed to aapt unchanged.
        collectIds(appRes);
        List<String> sArgs = new ArrayList<>();
        sArgs.add(appRes.toString());
        int i = 0;
        List<Path> rewritten = new ArrayList<>();
        for (Path res : resDirs) {
            // Folders are named 000, 001, 002 in AAR order, keeping the -S order equal to the
            // dependency order.
            Path dest = libRes.resolve(String.format("%03d", i++));
            rewriteTree(res, dest);
            // Ids are read after rewriting, so ids in the files split off from inline resources
            // count too.
            collectIds(dest);
            rewritten.add(dest);
        }
        // All ids are declared once in one values folder, so an id used with @+id in one library
        // and plain @id in another is defined for the whole link.
        Path idRes = target.resolve("id-res/values");
        Files.createDirectories(idRes);
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idRes.resolve("ids.xml"), idXml.append("</resources>\n"));
        // The parent of target/id-res/values is the res folder aapt expects; the -S order ends up
        // app, ids, then libraries.
        sArgs.add(idRes.getParent().toString());
        for (Path p : rewritten) sArgs.add(p.toString());

        Path framework = frameworkZip();
        Path symbols = target.resolve("aapt-symbols"), javaOut = target.resolve("aapt-java");
        Files.createDirectories(symbols);
        Files.createDirectories(javaOut);
        // -m creates package folders under -J, and R.txt goes to the symbols folder, which writeR
        // reads; resources.ap_ is the package the test config names.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework.toString(), "-J", javaOut.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString(),
                "--min-sdk-version", "21", "--target-sdk-version", "33"));
        Path assets = base.resolve("src/main/assets");
        // Assets are passed only when the app has the folder.
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        for (String s : sArgs) {
            cmd.add("-S");
            cmd.add(s);
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this console through inheritIO; a nonzero exit ends the build with
        // an exception before writeR runs.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeR(symbols.resolve("R.txt"), packages);
    }

    /**
     * Keeps XML files whose folder name starts with values, qualified ones like values-v21
     * included, sorted by path.
     */
    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * A missing folder adds nothing; every XML file is scanned as text, so ids in menus or other
     * non-layout files count too.
     */
    static void collectIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = PLUS_ID.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }

    /**
     * Files are handled in sorted path order, so which values file keeps an attr definition is the
     * same on every run.
     */
    static void rewriteTree(Path res, Path dest) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            // Relativizing keeps the library's res folder layout under dest.
            Path to = dest.resolve(res.relativize(f).toString());
            Files.createDirectories(to.getParent());
            String folder = f.getParent().getFileName().toString();
            // Images and other non-XML files are copied byte for byte.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, to);
                continue;
            }
            String text = Files.readString(f);
            // Macros are expanded in every XML file, not only values files.
            text = expandMacros(text);
            if (folder.startsWith("values")) {
                text = rewriteValues(text);
            } else if (text.contains("aapt:attr")) {
                // Besides returning the new text, this writes the split-off files into sibling
                // folders of to.
                text = moveInlineResources(text, f, to);
            }
            if (text != null) Files.writeString(to, text);
        }
    }

    static String expandMacros(String text) {
        // Up to five rounds let a macro whose value is another macro expand in turn, for example
        // @macro/a to @macro/b to @string/x in two rounds; an unknown name keeps its text, so the
        // round limit ends the loop.
        for (int round = 0; round < 5 && text.contains("@macro/"); round++) {
            text = MACRO_REF.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                    macros.getOrDefault(m.group(1), m.group())));
        }
        return text;
    }

    static Document parse(String text) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getElementsByTagNameNS find aapt:attr by namespace rather than
        // by prefix.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String serialize(Document doc) throws Exception {
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /**
     * Returns a snapshot of element children only; text and comment nodes are skipped, and callers
     * may remove children while iterating it.
     */
    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    static boolean definesAttr(Element attr) {
        // An attr with a format or with enum/flag children is a definition; a bare attr with only
        // a name is a reference.
        return attr.hasAttribute("format") || !children(attr).isEmpty();
    }

    static void makeReference(Element attr) {
        attr.removeAttribute("format");
        // Element children go first, then the following loop clears the remaining text, whitespace
        // and comment nodes, leaving an empty attr that only names one defined elsewhere.
        for (Element c : children(attr)) attr.removeChild(c);
        while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
    }

    /**
     * The rewrites aapt v1 needs in a values file: macros dropped (their uses are expanded),
     * <id> made an id <item>, a percent <dimen> a fraction, an attr defined again dropped, and in a
     * styleable a repeated attr kept once, a framework attr or one defined before made a reference.
     */
    static String rewriteValues(String text) throws Exception {
        Document doc = parse(text);
        Element root = doc.getDocumentElement();
        // children returns a list copy, so replacing or removing root's children inside the loop
        // does not disturb the iteration.
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "macro":
                    root.removeChild(e);
                    break;
                case "id":
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                    break;
                case "dimen":
                    // Example: a dimen named w with text 50% becomes an item of type dimen, format
                    // fraction, with the same name and text; other dimens are left as they are.
                    if (e.getTextContent().trim().endsWith("%")) {
                        Element frac = doc.createElement("item");
                        frac.setAttribute("type", "dimen");
                        frac.setAttribute("format", "fraction");
                        frac.setAttribute("name", e.getAttribute("name"));
                        frac.setTextContent(e.getTextContent().trim());
                        root.replaceChild(frac, e);
                    }
                    break;
                case "attr":
                    // A bare reference is kept; a second definition of a name already in
                    // definedAttrs, from this file or an earlier one, is removed.
                    if (definesAttr(e) && !definedAttrs.add(e.getAttribute("name"))) root.removeChild(e);
                    break;
                case "declare-styleable":
                    Set<String> inStyleable = new HashSet<>();
                    // Only attr children are handled; other elements inside the styleable are
                    // kept.
                    for (Element attr : children(e)) {
                        String name = attr.getAttribute("name");
                        if (!attr.getTagName().equals("attr")) continue;
                        // A styleable listing the same attr twice keeps the first; an android:
                        // attr is always reduced to a reference, since the framework defines it.
                        if (!inStyleable.add(name)) {
                            e.removeChild(attr);
                        } else if (name.startsWith("android:")) {
                            makeReference(attr);
                        } else if (definesAttr(attr) && !definedAttrs.add(name)) {
                            makeReference(attr);
                        }
                    }
                    break;
                default:
            }
        }
        return serialize(doc);
    }

    /** Moves each inline aapt:attr resource into a file of its own and points the parent at it. */
    static String moveInlineResources(String text, Path from, Path to) throws Exception {
        Document doc = parse(text);
        // The NodeList is live, so each removal below shrinks it and the loop ends when no
        // aapt:attr is left.
        NodeList inline = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        String stem = to.getFileName().toString().replace(".xml", "");
        int n = 0;
        while (inline.getLength() > 0) {
            // The last match is taken because an inner aapt:attr comes after its outer one in
            // document order, so inner ones are split off before their outer content is copied.
            Element attr = (Element) inline.item(inline.getLength() - 1);
            Element parent = (Element) attr.getParentNode();
            // Only the first element child is taken as the inline resource.
            Element content = children(attr).get(0);
            String attrName = attr.getAttribute("name");
            // An objectAnimator, a set or any tag whose name contains animator goes to an animator
            // folder; anything else, such as a vector, becomes a drawable.
            String type = content.getTagName().contains("animator") || content.getTagName().equals("set")
                    || content.getTagName().equals("objectAnimator") ? "animator" : "drawable";
            // Names are the file stem, __inline and a counter, for example icon__inline0 then
            // icon__inline1, so parts from one file never clash.
            String newName = stem + "__inline" + (n++);
            Document part = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element copy = (Element) part.importNode(content, true);
            // The copy sits in a new document, so it needs its own android namespace declaration.
            copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android",
                    "http://schemas.android.com/apk/res/android");
            part.appendChild(copy);
            // Keeps the source folder's qualifiers: drawable-v24/icon.xml puts its parts in
            // drawable-v24 or animator-v24, and layout/main.xml in plain drawable or animator.
            Path dir = to.getParent().getParent().resolve(type + to.getParent().getFileName().toString()
                    .replaceFirst("^[a-z]+", ""));
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(newName + ".xml"), serialize(part));
            parent.removeChild(attr);
            // An android: name is set in the android namespace; any other name is set as written,
            // without a namespace.
            String prefix = attrName.startsWith("android:") ? "android:" : "";
            String local = attrName.substring(prefix.length());
            if (prefix.isEmpty()) {
                parent.setAttribute(local, "@" + type + "/" + newName);
            } else {
                parent.setAttributeNS("http://schemas.android.com/apk/res/android", attrName, "@" + type + "/" + newName);
            }
        }
        return serialize(doc);
    }

    static Path frameworkZip() throws IOException {
        Path zip = target.resolve("framework-res.zip");
        // The zip is built once from target/framework-res and reused on later runs.
        if (Files.exists(zip)) return zip;
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] data = Files.readAllBytes(target.resolve("framework-res").resolve(name));
                ZipEntry e = new ZipEntry(name);
                // A STORED entry must have its size and CRC set before putNextEntry, which is why
                // both are computed from the bytes first.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                z.putNextEntry(e);
                z.write(data);
                z.closeEntry();
            }
        }
        return zip;
    }

    /**
     * The app's R, every field static final, from aapt's R.txt; each library package gets an R
     * whose nested classes extend the app's, so their code reads the app's ids.
     */
    static void writeR(Path rTxt, List<String> packages) throws IOException {
        // A TreeMap keeps the nested classes sorted by type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A line such as "int[] styleable Chip { 0x1, 0x2 }" splits into type, class, name and
            // value; the limit of four keeps the array value, spaces included, in one field.
            String[] f = line.split(" ", 4);
            // Lines with fewer than four fields, blank ones included, are skipped.
            if (f.length < 4) continue;
            // Braces are stripped and put back so the array value becomes a Java initializer like
            // { 0x1, 0x2 }.
            String value = f[0].equals("int[]") ? "{ " + f[3].replaceAll("[{}]", "").trim() + " }" : f[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static final ").append(f[0]).append(' ').append(f[2])
                    .append(" = ").append(value).append(";\n");
        }
        Path rDir = target.resolve("generated-sources/r");
        // Old R sources are removed first, so a package no longer listed leaves no R behind.
        deleteTree(rDir);
        StringBuilder app = new StringBuilder("package " + APP_PACKAGE + ";\n\npublic final class R {\n");
        for (var t : types.entrySet()) {
            app.append("    public static class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        writeJava(rDir, APP_PACKAGE, app.append("}\n").toString());
        for (String pkg : packages) {
            // The app package is skipped because its R was just written.
            if (pkg.equals(APP_PACKAGE)) continue;
            StringBuilder lib = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String t : types.keySet()) {
                // For package lib.x, class id extends the app's R.id, so lib.x.R.id.title reads
                // the app's inherited static field.
                lib.append("    public static class ").append(t).append(" extends ").append(APP_PACKAGE)
                        .append(".R.").append(t).append(" {}\n");
            }
            writeJava(rDir, pkg, lib.append("}\n").toString());
        }
    }

    static void writeJava(Path root, String pkg, String source) throws IOException {
        Path dir = root.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), source);
    }

    static void writeTestConfig() throws IOException {
        // The file is written under com/android/tools in generated-test-resources, the path where
        // the test runtime looks it up on the class path.
        Path dir = target.resolve("generated-test-resources/com/android/tools");
        Files.createDirectories(dir);
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        p.setProperty("android_custom_package", APP_PACKAGE);
        try (OutputStream o = Files.newOutputStream(dir.resolve("test_config.properties"))) {
            p.store(o, null);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parent, so each folder is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
