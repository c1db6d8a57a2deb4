/*
 * Tests the command-line parser end to end: each test writes Java sources and a config file into a
 * temporary folder, runs JarchitectParser.main on that config, and looks for exact fragments in
 * the XML it writes. Config lines pair file= with :output=, and directory= and jar= lines add
 * places to resolve types from. The last test calls JavaParserHelpers directly. The fragments pin
 * attribute order, the double spaces after some element names, CRLF separators and nesting, so any
 * change to the output format must update these strings.
 */
package com.github.javaparser.jarchitect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.symbolsolver.javaparsermodel.JavaParserFacade;
import com.github.javaparser.symbolsolver.resolution.typesolvers.JreTypeSolver;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarchitectParserTest {
  /**
   * TemporaryFolder gives each test a fresh root, so fixed names such as config.txt and out.xml
   * never collide between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Parent directories are created first so nested paths like lib/lib/Helper.java work. Each line
   * is written as UTF-8 followed by the platform line separator, and the returned file's path is
   * what gets embedded in config lines.
   */
  private File write(String path, String... lines) throws Exception {
    File file = new File(tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return file;
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()),
        StandardCharsets.UTF_8);
  }

  /** Writes one source, runs the parser on it with the extra configuration lines, returns its XML. */
  private String parse(String source, String... configLines) throws Exception {
    // The source always lands at src/p/Source.java, so a second call in one test overwrites the
    // first.
    File src = write("src/p/Source.java", source);
    // copyOf leaves one null slot at the end for the file line. For example, two extra lines give
    // a three-element array with the file entry at index 2, after any directory= or jar= lines.
    String[] lines = Arrays.copyOf(configLines, configLines.length + 1);
    lines[configLines.length] = "file=" + src + ":output=" + tmp.getRoot() + "/out.xml";
    // config.txt and out.xml are rewritten on every call, so the returned XML belongs only to this
    // run.
    JarchitectParser.main(new String[] {write("config.txt", lines).getPath()});
    return read("out.xml");
  }

  @Test
  public void runWritesOneXmlFilePerListedSource() throws Exception {
    File a = write("A.java", "class A {}");
    File b = write("B.java", "class B {}");
    File out = tmp.newFolder("out");
    // Four config lines: a source with an output, a comment line, a source with no output, and a
    // second source with an output. Only two XML files are expected.
    File config = write("config.txt", "file=" + a + ":output=" + out + "/A.xml", "# ignored",
        "file=" + b, "file=" + b + ":output=" + out + "/B.xml");
    JarchitectParser.main(new String[] {config.getPath()});
    String[] written = out.list();
    Arrays.sort(written);
    assertArrayEquals(new String[] {"A.xml", "B.xml"}, written);
    for (String name : written) {
      String xml = read("out/" + name).trim();
      // trim removes the trailing line break, so the prolog and the closing tags can be matched at
      // the very ends.
      assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><root>"));
      assertTrue(xml.endsWith("</type></root>"));
    }
  }

  @Test
  public void classesAndInterfacesGiveTypesWithTheirMembers() throws Exception {
    String xml = parse(String.join("\n", "package p;", "/**", " * Doc.", " */", "@Deprecated",
        "public class Box<K extends Comparable<K>, V> extends java.util.ArrayList<String> implements Runnable {",
        "  @Deprecated private static int a, b;", "  static class Inner {}", "}",
        "interface Shape {}"));
    assertTrue(xml.contains("<type kind=\"class\" name=\"Box\" package=\"p\" line=\"5\" modifier=\"public\""
        + " extra=\"\" comments=\"2\" signature=\"&lt;K,V&gt;\">\r\n<type kind=\"class\" name=\"Inner\""
        + " package=\"p\" line=\"8\" modifier=\"package\" extra=\"static:\" comments=\"0\" signature=\"\"></type>"
        + "\r\n<extends>\r\n<extend name=\"java.util.ArrayList\"/>\r\n</extends>"
        + "\r\n<annotations>\r\n<annotation name=\"java.lang.Deprecated\"/>\r\n</annotations>"
        + "\r\n<implements>\r\n<interface name=\"java.lang.Runnable\"/>\r\n</implements>"));
    for (String name : new String[] {"a", "b"}) {
      assertTrue(xml.contains("<field  name=\"" + name + "\" line=\"7\" modifier=\"private\" extra=\"static:\""
          + " comments=\"0\" ftype=\"int\">\r\n<annotations>\r\n<annotations>"
          + "\r\n<annotation name=\"java.lang.Deprecated\"/>\r\n</annotations>\r\n</annotations>\r\n</field>"));
    }
    assertTrue(xml.contains("<type kind=\"interface\" name=\"Shape\" package=\"p\" line=\"10\""
        + " modifier=\"package\" extra=\"\" comments=\"0\" signature=\"\"></type>"));
  }

  @Test
  public void methodsGiveMetricsAndDependencies() throws Exception {
    String xml = parse(String.join("\n", "package p;", "import java.awt.Point;", "import java.util.List;",
        "abstract class Calc {",
        "  abstract int none();",
        "  @Deprecated",
        "  protected int work(List<String> items, int n) throws java.io.IOException {",
        "    int total = 0, k = 1;",
        "    Point point = new Point(1, 2), lost = new Point(missing);",
        "    if (n > 0 && n < 10 || n == 42) total++;",
        "    for (int i = 0; i < n; i++) total += point.x;",
        "    for (String s : items) total += s.length();",
        "    while (total > 100) point.y = total--;",
        "    do total += new Point(point).x; while (total > 200);",
        "    switch (n) { case 1: total = 1; break; case 2: total = 2; break; default: total += s(); }",
        "    try { total += \"x\".length(); } catch (RuntimeException e) { total = 0; }",
        "    return total;",
        "  }",
        "  static int s() { return 0; }",
        "}"));
    // The abstract method has no body, so zero statements, zero variables and complexity 1 are
    // expected.
    assertTrue(xml.contains("<method  name=\"none()\" line=\"5\" modifier=\"package\" extra=\"abstract:\""
        + " comments=\"0\" nbstmts=\"0\" nbvas=\"0\" cc=\"1\">\r\n<return  type=\"int\"/>"
        + "\r\n<params>\r\n</params>\r\n<throws>\r\n</throws>\r\n<annotations>\r\n</annotations>"
        + "\r\n<dependencies>\r\n</dependencies>\r\n</method>"));
    // The method name and params keep erased types, so List<String> becomes java.util.List. Every
    // dependency entry is followed by a blank line. The assignment to point.y appears both as a
    // field use (f) and as a field modification (fm).
    assertTrue(xml.contains("<method  name=\"work(java.util.List,int)\" line=\"6\" modifier=\"protected\""
        + " extra=\"\" comments=\"0\" nbstmts=\"22\" nbvas=\"6\" cc=\"12\">\r\n<return  type=\"int\"/>"
        + "\r\n<params>\r\n<param type=\"java.util.List\"/>\r\n<param type=\"int\"/>\r\n</params>"
        + "\r\n<throws>\r\n<throw type=\"java.io.IOException\"/>\r\n</throws>\r\n<annotations>\r\n<annotations>"
        + "\r\n<annotation name=\"java.lang.Deprecated\"/>\r\n</annotations>\r\n</annotations>"
        + "\r\n<dependencies>\r\n<t name=\"int\"/>\r\n\r\n<t name=\"java.awt.Point\"/>\r\n"
        + "\r\n<t name=\"java.lang.String\"/>\r\n\r\n<t name=\"java.lang.RuntimeException\"/>\r\n"
        + "\r\n<m owner=\"java.lang.String\" name=\"length()\"/>\r\n\r\n<m owner=\"p.Calc\" name=\"s()\"/>\r\n"
        + "\r\n<c owner=\"java.awt.Point\" name=\"Point(int,int)\"/>\r\n"
        + "\r\n<c owner=\"unresolvedpackage.Point\" name=\"Point(p0)\"/>\r\n"
        + "\r\n<c owner=\"java.awt.Point\" name=\"Point(java.awt.Point)\"/>\r\n"
        + "\r\n<f owner=\"java.awt.Point\" name=\"x\"/>\r\n\r\n<f owner=\"java.awt.Point\" name=\"y\"/>\r\n"
        + "\r\n<fm owner=\"java.awt.Point\" name=\"y\"/>\r\n\r\n</dependencies>\r\n</method>"));
  }

  @Test
  public void enumConstantsGiveFields() throws Exception {
    String xml = parse(String.join("\n", "package p;", "enum Color {", "  /*", "   * warm", "   */", "  RED,",
        "  GREEN", "}"));
    // Enum constants give bare field elements with only name, line and comments. The enum type
    // itself has no signature attribute.
    assertTrue(xml.contains("<type kind=\"enum\" name=\"Color\" package=\"p\" line=\"2\" modifier=\"package\""
        + " extra=\"\" comments=\"0\">\r\n<field  name=\"RED\" line=\"6\" comments=\"2\">\r\n</field>"
        + "\r\n<field  name=\"GREEN\" line=\"7\" comments=\"0\">\r\n</field></type>"));
  }

  @Test
  public void annotationMembersGiveFields() throws Exception {
    String xml = parse(String.join("\n", "package p;", "public @interface Tag {", "  String value() default \"\";",
        "  public int level();", "}"));
    // Annotation members become fields with their return type as ftype; the default value is not
    // written. The modifier is package when none is given.
    assertTrue(xml.contains("<type kind=\"annotation\" name=\"Tag\" package=\"p\" line=\"2\" modifier=\"public\""
        + " extra=\"\" comments=\"0\">\r\n<field  name=\"value\" line=\"3\" modifier=\"package\" extra=\"\""
        + " comments=\"0\" ftype=\"java.lang.String\">\r\n<annotations>\r\n</annotations>\r\n</field>"
        + "\r\n<field  name=\"level\" line=\"4\" modifier=\"public\" extra=\"\" comments=\"0\" ftype=\"int\">"
        + "\r\n<annotations>\r\n</annotations>\r\n</field></type>"));
  }

  @Test
  public void directoriesAndJarsResolveTypes() throws Exception {
    // Helper lives under lib/lib so that the directory lib acts as a source root for package lib.
    write("lib/lib/Helper.java", "package lib;", "public class Helper {}");
    File tool = write("jar/ext/Tool.java", "package ext;", "public class Tool {}");
    // With no -d option, javac writes Tool.class next to Tool.java, which is where the next lines
    // read it from.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, tool.getPath()));
    File jar = new File(tmp.getRoot(), "tool.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      // The class is stored under its package path so the jar resolves ext.Tool.
      out.putNextEntry(new JarEntry("ext/Tool.class"));
      out.write(Files.readAllBytes(new File(tool.getParentFile(), "Tool.class").toPath()));
      // The library never registers a jar's last entry.
      out.putNextEntry(new JarEntry("ext/"));
    }
    String source = String.join("\n", "package p;", "import lib.Helper;", "import ext.Tool;",
        "class Use { Helper helper; Tool tool; }");
    // With the directory and the jar configured, both field types resolve to qualified names.
    String xml = parse(source, "directory=" + tmp.getRoot() + "/lib", "jar=" + jar);
    assertTrue(xml.contains("name=\"helper\" line=\"4\" modifier=\"package\" extra=\"\" comments=\"0\" ftype=\"lib.Helper\">"));
    assertTrue(xml.contains("name=\"tool\" line=\"4\" modifier=\"package\" extra=\"\" comments=\"0\" ftype=\"ext.Tool\">"));
    // Without them, the same source must fall back to the unresolvedpackage prefix.
    xml = parse(source);
    assertTrue(xml.contains("ftype=\"unresolvedpackage.Helper\">"));
    assertTrue(xml.contains("ftype=\"unresolvedpackage.Tool\">"));
  }

  @Test
  public void helpersGiveSimpleNamesAndEscapeXml() {
    ClassOrInterfaceDeclaration type = (ClassOrInterfaceDeclaration) JavaParser.parse(
        "class A { java.util.List list; Outer$Inner inner; }").getTypes().get(0);
    // A JRE-only solver is enough here, because simple names come from the written type names.
    JavaParserFacade facade = JavaParserFacade.get(new JreTypeSolver());
    String[] names = new String[2];
    for (int i = 0; i < 2; i++) {
      FieldDeclaration field = (FieldDeclaration) type.getMembers().get(i);
      // A dotted name keeps its last segment, and a name containing $ keeps the part after it, so
      // Outer$Inner gives Inner.
      names[i] = JavaParserHelpers.GetTypeSimpleName(field.getElementType(), type, facade);
    }
    assertArrayEquals(new String[] {"List", "Inner"}, names);
    // All five XML-special characters are escaped. The & inside the quotes becomes &amp; only
    // once, which shows there is no double escaping of the entities produced for the other
    // characters.
    assertEquals("&lt;a b=&quot;&#039;&amp;&#039;&quot;&gt;",
        JavaParserHelpers.forXML("<a b=\"'&'\">"));
  }
}
