/*
 * Reads a plain-text configuration file that names Java sources with their output paths, plus jar
 * files and source directories. It builds a JavaParser type solver from the JRE, those directories
 * and those jars. Each listed source is parsed and walked by TypeVisitor, which appends XML
 * describing its types, fields, methods, annotations and per-method dependencies to one growing
 * string. The string is then closed with the root end tag and written to the paired output file.
 * For each method, a MethodVisitor walks the method body first, and its counters and dependency
 * lists are then read into that method's XML element.
 */
package com.github.javaparser.jarchitect;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseException;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.AnnotationMemberDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.ReferenceType;
import com.github.javaparser.ast.type.TypeParameter;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;
import com.github.javaparser.symbolsolver.javaparsermodel.JavaParserFacade;
import com.github.javaparser.symbolsolver.resolution.typesolvers.CombinedTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.JarTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.JavaParserTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.JreTypeSolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class JarchitectParser {
  /**
   * One instance serves one compilation unit: main creates a new visitor per source file, so
   * xmlout and m_package never carry over between files.
   */
  static class TypeVisitor extends VoidVisitorAdapter<JavaParserFacade> {
    public CombinedTypeSolver typeSolver;
    /**
     * Holds the XML declaration and the opening root tag from the start; main appends the matching
     * closing root tag after the walk.
     */
    private String xmlout =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><root>";

    public String getXmlout() {
      return xmlout;
    }

    /**
     * Empties the buffer entirely, header and opening root tag included, so anything appended
     * afterwards starts without them.
     */
    public void resetXmlout() {
      xmlout = "";
    }

    /**
     * Stays empty for a file with no package declaration; otherwise it is set when the package
     * node is visited, which the adapter's traversal of a compilation unit does before it reaches
     * the type declarations.
     */
    private String m_package = "";

    // AnnotationDeclaration
    @Override
    public void visit(AnnotationDeclaration type, JavaParserFacade symbolSolver) {
      // The superclass walk runs before this type's own element is opened, so elements for any
      // nested type declarations are appended ahead of this one rather than inside it.
      super.visit(type, symbolSolver);
      String typeName = type.getName();
      String kind = "annotation";
      int beginLine = type.getBegin().line;
      String modifier = JavaParserHelpers.getModifier(type.getModifiers());
      String extraModifier = JavaParserHelpers.getExtra(type.getModifiers());
      int nbComments = 0;
      if (type.getComment().isPresent()) {
        nbComments = type.getComment().get().getEnd().line
            - type.getComment().get().getBegin().line;
      }
      xmlout += "\r\n<type kind=\"" + kind + "\" name=\""
          + JavaParserHelpers.forXML(typeName) + "\" package=\"" + m_package
          + "\" line=\"" + beginLine + "\" modifier=\"" + modifier + "\" extra=\""
          + extraModifier
          + "\" comments=\"" + nbComments + "\">";

      if (!type.getAnnotations().isEmpty()) {
        xmlout += "\r\n<annotations>";
        for (AnnotationExpr annotation : type.getAnnotations()) {
          // Builds a type node from the annotation's simple name so that GetTypeName can resolve
          // it the same way as any declared type; for @Retention the lookup starts from
          // "Retention".
          ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName().getName());
          String annotationName = JavaParserHelpers.GetTypeName(annotationType,
              type, symbolSolver);
          xmlout += "\r\n<annotation name=\""
              + JavaParserHelpers.forXML(annotationName) + "\"/>";
        }
        xmlout += "\r\n</annotations>";
      }

      NodeList<BodyDeclaration<?>> nodes = type.getMembers();
      // Only annotation members become field elements here; any other member of the annotation
      // body is skipped by this loop.
      for (BodyDeclaration node : nodes) {

        if (node instanceof AnnotationMemberDeclaration) {
          AnnotationMemberDeclaration fd = (AnnotationMemberDeclaration) node;
          int fbegin = fd.getBegin().line;
          String fieldModifier = JavaParserHelpers.getModifier(fd.getModifiers());
          String fextraModifier = JavaParserHelpers.getExtra(fd.getModifiers());
          int fnbComments = 0;
          if (fd.getComment().isPresent()) {
            fnbComments = fd.getComment().get().getEnd().line
                - fd.getComment().get().getBegin().line;
          }
          String ftypeName = JavaParserHelpers.GetTypeName(fd.getType(),
              type, symbolSolver);
          xmlout += "\r\n<field  name=\"" + JavaParserHelpers.forXML(fd.getName())
              + "\" line=\""
              + fbegin + "\" modifier=\"" + fieldModifier + "\" extra=\""
              + fextraModifier + "\" comments=\"" + fnbComments
              + "\" ftype=\""
              + JavaParserHelpers.forXML(ftypeName) + "\">";

          // ANNOTATIONS
          xmlout += "\r\n<annotations>";
          // When annotations exist they are wrapped in a second annotations element inside the one
          // opened just above, giving a doubled nesting; with none, the output is a single empty
          // annotations pair.
          if (!fd.getAnnotations().isEmpty()) {
            xmlout += "\r\n<annotations>";
            for (AnnotationExpr annotation : fd.getAnnotations()) {
              ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName()
                  .getName());
              String annotationName =
                  JavaParserHelpers.GetTypeName(
                      annotationType, type, symbolSolver);
              xmlout += "\r\n<annotation name=\""
                  + JavaParserHelpers.forXML(annotationName) + "\"/>";
            }
            xmlout += "\r\n</annotations>";
          }
          xmlout += "\r\n</annotations>";
          xmlout += "\r\n</field>";
        }

      }
      // Appended with no preceding line break, unlike the opening tags.
      xmlout += "</type>";
    }

    // Variables
    @Override
    public void visit(VariableDeclarator n, JavaParserFacade symbolSolver) {
      // These overrides only delegate, so the adapter's normal traversal of variables and field
      // accesses continues unchanged.
      super.visit(n, symbolSolver);
    }

    @Override
    public void visit(VariableDeclarationExpr n, JavaParserFacade symbolSolver) {
      super.visit(n, symbolSolver);
    }

    @Override
    public void visit(PackageDeclaration n, JavaParserFacade symbolSolver) {
      // Recorded before descending so every type element written later in this file gets the
      // dotted package name in its package attribute.
      m_package = n.getPackageName();
      super.visit(n, symbolSolver);
    }

    @Override
    public void visit(FieldAccessExpr n, JavaParserFacade symbolSolver) {

      super.visit(n, symbolSolver);
    }

    /**
     * Builds a name like "foo(P1,P2)" where each P is the string GetTypeName returns for that
     * parameter's element type; the index check puts commas only between entries, and a method
     * without parameters yields "foo()".
     */
    private String getMethodName(MethodDeclaration md, JavaParserFacade symbolSolver, ClassOrInterfaceDeclaration type) {
      String methodName = md.getName() + "(";

      int index = 0;
      for (Parameter param : md.getParameters()) {
        String paramType = JavaParserHelpers.GetTypeName(
            param.getElementType(), type, symbolSolver);
        if (index > 0) {
          methodName += ",";
        }

        index++;
        methodName += paramType;
      }
      methodName += ")";
      return methodName;
    }

    @Override
    public void visit(EnumDeclaration type, JavaParserFacade symbolSolver) {
      // As with annotations, nested declarations are visited before the enum's own element is
      // opened.
      super.visit(type, symbolSolver);
      String typeName = type.getName();
      String kind = "enum";
      int beginLine = type.getBegin().line;
      String modifier = JavaParserHelpers.getModifier(type.getModifiers());
      String extraModifier = JavaParserHelpers.getExtra(type.getModifiers());
      int nbComments = 0;
      if (type.getComment().isPresent()) {
        nbComments = type.getComment().get().getEnd().line
            - type.getComment().get().getBegin().line;
      }
      xmlout += "\r\n<type kind=\"" + kind + "\" name=\""
          + JavaParserHelpers.forXML(typeName) + "\" package=\"" + m_package
          + "\" line=\"" + beginLine + "\" modifier=\"" + modifier + "\" extra=\""
          + extraModifier
          + "\" comments=\"" + nbComments + "\">";

      if (!type.getAnnotations().isEmpty()) {
        xmlout += "\r\n<annotations>";
        for (AnnotationExpr annotation : type.getAnnotations()) {
          ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName().getName());
          String annotationName = JavaParserHelpers.GetTypeName(annotationType,
              type, symbolSolver);
          xmlout += "\r\n<annotation name=\""
              + JavaParserHelpers.forXML(annotationName) + "\"/>";
        }
        xmlout += "\r\n</annotations>";
      }

      // Only enum constants are emitted, as field elements carrying just name, line and comment
      // size, without modifier or ftype attributes; the enum's own fields and methods produce no
      // elements here.
      NodeList<EnumConstantDeclaration> nodes = type.getEntries();
      for (EnumConstantDeclaration fd : nodes) {
        int fbegin = fd.getBegin().line;
        int fnbComments = 0;
        if (fd.getComment().isPresent()) {
          fnbComments = fd.getComment().get().getEnd().line
              - fd.getComment().get().getBegin().line;
        }
        xmlout += "\r\n<field  name=\"" + JavaParserHelpers.forXML(fd.getName())
            + "\" line=\""
            + fbegin + "\"" + " comments=\"" + fnbComments + "\">"
            + "\r\n</field>";
      }
      xmlout += "</type>";
    }

    // TypeDeclaration
    @Override
    public void visit(ClassOrInterfaceDeclaration type, JavaParserFacade symbolSolver) {

      // Unlike the enum and annotation visits, the superclass walk is delayed until the opening
      // tag is written, so elements for nested types land inside this type's element, before its
      // extends, annotations and members.
      String typeName = type.getName();
      String kind = "class";
      int beginLine = type.getBegin().line;
      String modifier = JavaParserHelpers.getModifier(type.getModifiers());
      String extraModifier = JavaParserHelpers.getExtra(type.getModifiers());
      int nbComments = 0;
      if (type.getComment().isPresent()) {
        nbComments = type.getComment().get().getEnd().line
            - type.getComment().get().getBegin().line;
      }

      if (type.isInterface()) {
        kind = "interface";
      }
      // Collects only type parameter names, dropping bounds: class Box<K, V extends Number> gives
      // "<K,V>". The comparison with "<" detects the first name so no leading comma is written,
      // and a non-generic type keeps an empty signature.
      String signature = "";
      if (type.isGeneric()) {
        signature = "<";
        for (TypeParameter typeparam : type.getTypeParameters()) {
          String tp = typeparam.getName();
          if (!signature.equals("<")) {
            signature += ",";
          }
          signature += tp;
        }
        signature += ">";
      }
      xmlout += "\r\n<type kind=\"" + kind + "\" name=\""
          + JavaParserHelpers.forXML(typeName) + "\" package=\"" + m_package
          + "\" line=\"" + beginLine + "\" modifier=\"" + modifier + "\" extra=\""
          + extraModifier
          + "\" comments=\"" + nbComments + "\""
          + " signature=\"" + JavaParserHelpers.forXML(signature) + "\">";
      super.visit(type, symbolSolver);
      // An interface may list several supertypes here, so each one gets its own extend element.
      if (!type.getExtends().isEmpty()) {
        xmlout += "\r\n<extends>";
        for (ClassOrInterfaceType extendType : type.getExtends()) {
          
          String extendName = JavaParserHelpers.GetTypeName(extendType, type, symbolSolver);
          xmlout += "\r\n<extend name=\"" + JavaParserHelpers.forXML(extendName) + "\"/>";
        }
        xmlout += "\r\n</extends>";
      }

      if (!type.getAnnotations().isEmpty()) {
        xmlout += "\r\n<annotations>";
        for (AnnotationExpr annotation : type.getAnnotations()) {
          ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName().getName());
          String annotationName = JavaParserHelpers.GetTypeName(annotationType,
              type, symbolSolver);
          xmlout += "\r\n<annotation name=\""
              + JavaParserHelpers.forXML(annotationName) + "\"/>";
        }
        xmlout += "\r\n</annotations>";
      }

      if (!type.getImplements().isEmpty()) {
        xmlout += "\r\n<implements>";
        for (ClassOrInterfaceType implementType : type.getImplements()) {
          // Only this resolution is wrapped: if an implemented type cannot be resolved it is left
          // out and the loop goes on with the rest, while an exception from any other GetTypeName
          // call in this visitor is not caught inside this class.
          try {
            
            String interfaceName = JavaParserHelpers.GetTypeName(implementType, type, symbolSolver);
            xmlout += "\r\n<interface name=\""
                + JavaParserHelpers.forXML(interfaceName) + "\"/>";
          } catch (Exception e) {
            // Classe non compilée
          }
        }
        xmlout += "\r\n</implements>";
      }
      // Members are handled in source order, so field and method elements interleave as they
      // appear in the source; constructors are a separate node type in JavaParser and produce no
      // element here.
      NodeList<BodyDeclaration<?>> nodes = type.getMembers();
      // Field
      for (BodyDeclaration node : nodes) {

        if (node instanceof FieldDeclaration) {
          FieldDeclaration fd = (FieldDeclaration) node;
          int fbegin = fd.getBegin().line;
          String fieldModifier = JavaParserHelpers.getModifier(fd.getModifiers());
          String fextraModifier = JavaParserHelpers.getExtra(fd.getModifiers());
          int fnbComments = 0;
          if (fd.getComment().isPresent()) {
            fnbComments = fd.getComment().get().getEnd().line
                - fd.getComment().get().getBegin().line;
          }
          // The type is resolved once per declaration and shared by its variables: "int a, b;"
          // yields two field elements with the same line, modifiers, comment size and ftype.
          String ftypeName = JavaParserHelpers.GetTypeName(fd.getElementType(),
              type, symbolSolver);
          for (VariableDeclarator field : fd.getVariables()) {
            xmlout += "\r\n<field  name=\""
                + JavaParserHelpers.forXML(field.getId().getName()) + "\" line=\""
                + fbegin + "\" modifier=\"" + fieldModifier + "\" extra=\""
                + fextraModifier + "\" comments=\"" + fnbComments
                + "\" ftype=\""
                + JavaParserHelpers.forXML(ftypeName) + "\">";

            // ANNOTATIONS
            xmlout += "\r\n<annotations>";
            if (!fd.getAnnotations().isEmpty()) {
              xmlout += "\r\n<annotations>";
              for (AnnotationExpr annotation : fd.getAnnotations()) {
                ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName()
                    .getName());
                String annotationName =
                    JavaParserHelpers.GetTypeName(
                        annotationType, type, symbolSolver);
                xmlout += "\r\n<annotation name=\""
                    + JavaParserHelpers.forXML(annotationName) + "\"/>";
              }
              xmlout += "\r\n</annotations>";
            }
            xmlout += "\r\n</annotations>";
            xmlout += "\r\n</field>";
          }
        }

        // Methods
        if (node instanceof MethodDeclaration) {
          MethodDeclaration md = (MethodDeclaration) node;
          // A fresh MethodVisitor per method keeps counters and dependency lists from leaking
          // between methods; its context is set to the enclosing class before the body is walked.
          MethodVisitor mv = new MethodVisitor();
          // TODO : CHECK CONTEXT
          mv.context = type;
          // Abstract and interface methods have no body, so the visitor keeps its initial values;
          // the walk must finish before its fields are read into the method element below.
          if (md.getBody().isPresent())
            md.getBody().get().accept(mv, symbolSolver);

          String methodName = getMethodName(md, symbolSolver, type);
          int begin = md.getBegin().line;
          String methodModifier = JavaParserHelpers.getModifier(md.getModifiers());
          String mextraModifier = JavaParserHelpers.getExtra(md.getModifiers());
          int mnbComments = 0;
          if (md.getComment().isPresent()) {
            mnbComments = md.getComment().get().getEnd().line
                - md.getComment().get().getBegin().line;
          }
          xmlout += "\r\n<method  name=\"" + JavaParserHelpers.forXML(methodName)
              + "\" line=\""
              + begin + "\" modifier=\"" + methodModifier + "\" extra=\""
              + mextraModifier + "\" comments=\"" + mnbComments
              + "\" nbstmts=\"" + mv.nbStmts + "\" nbvas=\"" + mv.nbvariables
              + "\" cc=\"" + mv.cc
              + "\">";

          // The return type comes from the method's element type, resolved against the enclosing
          // class like every other type name here.
          String mtypeName = JavaParserHelpers.GetTypeName(md.getElementType(),
              type, symbolSolver);
          xmlout += "\r\n<return  type=\"" + JavaParserHelpers.forXML(mtypeName)
              + "\"/>";

          // Params
          xmlout += "\r\n<params>";
          for (Parameter param : md.getParameters()) {
            String paramType = JavaParserHelpers.GetTypeName(
                param.getElementType(), type, symbolSolver);
            xmlout += "\r\n<param type=\"" + JavaParserHelpers.forXML(paramType) + "\"/>";

          }
          xmlout += "\r\n</params>";

          // Thrown Exceptions
          xmlout += "\r\n<throws>";
          // Each declared thrown type becomes its own throw element; a method without a throws
          // clause still gets an empty throws pair.
          for (ReferenceType<?> exception : md.getThrows()) {
            String exceptionType = JavaParserHelpers.GetTypeName(exception, type, symbolSolver);
            xmlout += "\r\n<throw type=\"" + JavaParserHelpers.forXML(exceptionType) + "\"/>";
          }
          xmlout += "\r\n</throws>";

          xmlout += "\r\n<annotations>";
          if (!md.getAnnotations().isEmpty()) {
            xmlout += "\r\n<annotations>";
            for (AnnotationExpr annotation : md.getAnnotations()) {
              ClassOrInterfaceType annotationType = new ClassOrInterfaceType(annotation.getName().getName());
              String annotationName = JavaParserHelpers.GetTypeName(annotationType,
                  type, symbolSolver);
              xmlout += "\r\n<annotation name=\""
                  + JavaParserHelpers.forXML(annotationName) + "\"/>";
            }
            xmlout += "\r\n</annotations>";
          }
          xmlout += "\r\n</annotations>";

      
          xmlout += "\r\n<dependencies>";
          // The set drops repeats while keeping the first occurrence, so each dependency appears
          // once, in the order the method visitor recorded it.
          HashSet<String> set = new HashSet<String>();
          for(String t : mv.typesdependencies)
          {
            if(!set.contains(t))
            {
              xmlout += "\r\n<t name=\""+JavaParserHelpers.forXML(t)+"\"/>\r\n";
              set.add(t);
            }
          }
          
          // The set is cleared before each list, so deduplication is per list: a string present in
          // both the method and field lists appears under both.
          set.clear();
          for(String m : mv.methoddependencies)
          {
            if(!set.contains(m)) {
              String owner="";
              String name="";
              // Splits "Owner::name" at the first "::": "java.util.List::size" gives owner
              // "java.util.List" and name "size". When no separator exists, or it sits at index 0
              // as in "::x", owner stays empty and the whole string becomes the name.
              int index = m.indexOf("::");
              if(index>0)
              {
                owner = m.substring(0, index);
                name = m.substring(index+2);
              }else {
                name=m;
              }
              xmlout += "\r\n<m owner=\""+JavaParserHelpers.forXML(owner)+"\" name=\""+JavaParserHelpers.forXML(name)+"\"/>\r\n";
              set.add(m);
            }
          }

          set.clear();
          for(String m : mv.constructordependencies)
          {
            if(!set.contains(m)) {
              String owner="";
              String name="";
              // Same split rule as for methods: text before the first "::" is the owner, unless
              // the separator is absent or at index 0.
              int index = m.indexOf("::");
              if(index>0)
              {
                owner = m.substring(0, index);
                name = m.substring(index+2);
              }else {
                name=m;
              }
              xmlout += "\r\n<c owner=\""+JavaParserHelpers.forXML(owner)+"\" name=\""+JavaParserHelpers.forXML(name)+"\"/>\r\n";
              set.add(m);
            }
          }
          set.clear();
          for(String f : mv.fielddependencies)
          {
            if(!set.contains(f)) {
              String owner="";
              String name="";
              // Same owner/name split as above, applied to fields read by the method.
              int index = f.indexOf("::");
              if(index>0)
              {
                owner = f.substring(0, index);
                name = f.substring(index+2);
              }else {
                name=f;
              }
              xmlout += "\r\n<f owner=\""+JavaParserHelpers.forXML(owner)+"\" name=\""+JavaParserHelpers.forXML(name)+"\"/>\r\n";
              set.add(f);
            }
          }

          set.clear();
          for(String fm :mv.fieldsmodified)
          {
            if(!set.contains(fm))
            {
              String owner="";
              String name="";
              // Same owner/name split, applied to fields the method modifies.
              int index = fm.indexOf("::");
              if(index>0)
              {
                owner = fm.substring(0, index);
                name = fm.substring(index+2);
              }else {
                name=fm;
              }
              xmlout += "\r\n<fm owner=\""+JavaParserHelpers.forXML(owner)+"\" name=\""+JavaParserHelpers.forXML(name)+"\"/>\r\n";
              set.add(fm);
            }
            
          }
          
          xmlout += "\r\n</dependencies>";
          xmlout += "\r\n</method>";

        }
      }
      xmlout += "</type>";

    }
  }

  /**
   * args[0] is the configuration file path; without an argument the first line throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws FileNotFoundException, ParseException {
    String absoluteFile = args[0];
    String sourceFile = "";
    List<String> jars = new ArrayList<>();
    List<String> directories = new ArrayList<>();
    String outputFile = "";
    Map<String, String> files = new HashMap<String, String>();
    try {
      try (InputStream fis = new FileInputStream(absoluteFile)) {
        try (InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8"))) {
          try (BufferedReader br = new BufferedReader(isr)) {
            // Recognised lines start with "file=", "jar=" or "directory=" at column 0; others are
            // ignored. For "file=/s/A.java:output=/o/A.xml", the source is the text from index 5
            // up to ":output=", and the output is everything after that 8-character marker. A file
            // line without the marker is skipped, and a repeated source path keeps the last output
            // path, since HashMap.put replaces it.
            for (String line; (line = br.readLine()) != null;) {
              if (line.indexOf("file=") == 0) {
                int indexOutput = line.indexOf(":output=");
                if (indexOutput > 0) {
                  sourceFile = line.substring(5, indexOutput);
                  outputFile = line.substring(indexOutput + 8);
                  files.put(sourceFile, outputFile);
                }
              }
              if (line.indexOf("jar=") == 0) {
                jars.add(line.substring(4));
              }
              if (line.indexOf("directory=") == 0) {
                directories.add(line.substring(10));
              }
            }
          }
        }
      }

    } catch (IOException e) {
      // A read failure is only printed; the program goes on with whatever entries were gathered
      // before it, possibly none, in which case no files are processed.
      e.printStackTrace();
    }
    // The resolver starts from the JRE and then gains one source solver per listed directory.
    CombinedTypeSolver typeSolver = new CombinedTypeSolver(new JreTypeSolver());
    for (String directory : directories) {
      typeSolver.add(new JavaParserTypeSolver(new File(directory)));
    }

    // A single try surrounds the loop, so the first jar that fails to load stops the remaining
    // jars from being added, though parsing still proceeds.
    try {
      for (String jar : jars) {
        typeSolver.add(new JarTypeSolver(jar));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // HashMap iteration order is unspecified, so source files are processed in no defined order;
    // each gets its own visitor and therefore an independent XML document.
    for (Map.Entry<String, String> entry : files.entrySet()) {
      String file = entry.getKey();
      String output = entry.getValue();
      TypeVisitor typeVisitor = new TypeVisitor();
      typeVisitor.typeSolver = typeSolver;
      // A parse error leaves main as a ParseException, so no later file in the loop is processed.
      CompilationUnit compilationUnit = JavaParser.parse(new FileInputStream(new File(file)));
      // The facade built from the combined solver is the argument every visit method receives as
      // symbolSolver, and it is what GetTypeName resolves against.
      compilationUnit.accept(typeVisitor, JavaParserFacade.get(typeSolver));
      String xmlout = typeVisitor.getXmlout();
      // Closes the root element opened by the visitor's initial buffer.
      xmlout += "</root>";
      // The output file is created or truncated, and written in the UTF-8 that the header declares.
      PrintWriter out = new PrintWriter(
          new OutputStreamWriter(new FileOutputStream(output), Charset.forName("UTF-8")));
      // println adds a line separator after the document, and close flushes the writer before the
      // next file starts.
      out.println(xmlout);
      out.close();
    }
  }

}
