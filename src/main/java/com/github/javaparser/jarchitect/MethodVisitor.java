/*
 * Gathers complexity metrics and dependency strings from a walked syntax tree. Every override
 * calls super.visit first, so a node's children are counted before the node itself, and the
 * JavaParserFacade passed as the visit argument resolves types and methods. Counters and lists
 * live in public fields that nothing here resets, so one instance accumulates over everything it
 * visits, and callers read the fields afterwards. The context field must be set before visiting,
 * because every type-name lookup resolves against it. Dependencies are recorded as "owner::member"
 * strings, with "unresolvedpackage." placeholders when resolution fails.
 */
package com.github.javaparser.jarchitect;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.expr.ArrayAccessExpr;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.ForeachStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.SwitchEntryStmt;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.TypeDeclarationStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;
import com.github.javaparser.symbolsolver.javaparsermodel.JavaParserFacade;
import com.github.javaparser.symbolsolver.model.declarations.MethodDeclaration;
import com.github.javaparser.symbolsolver.model.methods.MethodUsage;
import com.github.javaparser.symbolsolver.resolution.typesolvers.CombinedTypeSolver;

import java.util.ArrayList;
import java.util.List;

public class MethodVisitor extends VoidVisitorAdapter<JavaParserFacade> {

    public CombinedTypeSolver typeSolver;

    /**
     * Starts as an XML prolog with an open root element and is only read, through the getter.
     */
    private String xmlout="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><root>";

	public String getXmlout() {
		return xmlout;
	}

	/**
	 * Starts at 1 and gains one per decision point: if, for, foreach, while, do, each switch case,
	 * catch, continue, and each && or ||. A body with one if whose condition uses && ends at 3.
	 */
	public int cc=1;
	/**
	 * Counts expression, return, if, loop, switch and switch-case statements; labeled,
	 * synchronized, throw and try statements add nothing.
	 */
	public int nbStmts=0;
	public int nbvariables=0;
	/**
	 * Entries look like "a.Box::value"; like the other lists it keeps duplicates, one entry per
	 * occurrence.
	 */
	public List<String> fielddependencies = new ArrayList<String>();
	public List<String> fieldsmodified= new ArrayList<String>();
	public List<String> methoddependencies = new ArrayList<String>();
	public List<String> constructordependencies = new ArrayList<String>();

	public List<String> typesdependencies = new ArrayList<String>();


	public ClassOrInterfaceDeclaration context;
	
	
	@Override
	public void visit(ArrayAccessExpr n, JavaParserFacade javaParserFacade) {
		super.visit(n, javaParserFacade);
		
		
	}

    @Override
    public void visit(AssignExpr n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        
       // Only qualified targets such as this.x or obj.f are recorded; a bare "x = 1" is not.
       // Because super.visit already walked the target, the same field also lands in
       // fielddependencies.
       if (n.getTarget() instanceof FieldAccessExpr)
       {
        	FieldAccessExpr fa = (FieldAccessExpr)(n.getTarget());
        	// If the scope's type cannot be resolved, the exception is swallowed and no entry is
        	// added.
        	try
        	{
        		String parent = javaParserFacade.getType(fa.getScope()).describe();
                
                // Generic arguments are cut, so a scope typed a.Box<T> with field value gives
                // "a.Box::value".
                int index = parent.indexOf('<');
                if (index>0)
                	parent= parent.substring(0, index);
        		fieldsmodified.add(parent+ "::"+ fa.getFieldExpr().getName());
        	}
        	catch (Exception ex)
        	{
        		
        	}
        }
    }
    
    @Override
    public void visit(CatchClause n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        cc++;
    }
    
    @Override
    public void visit(ClassOrInterfaceType n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        
        // Each class-type occurrence adds its resolved name, and super.visit also walks the type
        // arguments, so Map<String, Foo> adds three entries.
        typesdependencies.add(JavaParserHelpers.GetTypeName(n, context,javaParserFacade));
        		
        
    }
    
    @Override
    public void visit(ContinueStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        cc++;
    }
    @Override
    public void visit(BinaryExpr n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        // Only the logical and/or operators raise the complexity; every other operator adds
        // nothing.
        if (n.getOperator()==BinaryExpr.Operator.and || n.getOperator()==BinaryExpr.Operator.or)
        	cc++;
    }
    
    @Override
    public void visit(DoStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }

    @Override
    public void visit(ExpressionStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
    }

    @Override
    public void visit(FieldAccessExpr n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        try
        {
        	// A failure to type the scope drops the entry silently.
        	String parent = javaParserFacade.getType(n.getScope()).describe();
            
            int index = parent.indexOf('<');
            if (index>0)
            	parent= parent.substring(0, index);

            fielddependencies.add(parent+ "::"+ n.getFieldExpr().getName());
        }
        catch (Exception ex)
        {
        	
        }
        
    }

    @Override
    public void visit(ForeachStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }

    @Override
    public void visit(ForStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }

    @Override
    public void visit(IfStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }

    @Override
    public void visit(LabeledStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
    }

    @Override
    public void visit(ReturnStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
    }

    @Override
    public void visit(SwitchEntryStmt n, JavaParserFacade javaParserFacade) {
        // Each case label, default included, adds a branch; the switch statement itself only
        // counts as a statement.
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }

    @Override
    public void visit(SwitchStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
    }

    @Override
    public void visit(SynchronizedStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
    }

    @Override
    public void visit(ThrowStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
    }

    @Override
    public void visit(TryStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
    }

    @Override
    public void visit(TypeDeclarationStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
    }
    @Override
    public void visit(WhileStmt n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        nbStmts++;
        cc++;
    }
    @Override
    public void visit(VariableDeclarationExpr n, JavaParserFacade javaParserFacade) {
        super.visit(n, javaParserFacade);
        // "int a, b;" adds 2 here but records only one type entry below. The element type leaves
        // out array brackets, so "int[] a" records "int".
        nbvariables += n.getVariables().size();
        typesdependencies.add(JavaParserHelpers.GetTypeName(n.getElementType(), context,javaParserFacade));
		
    }

    
    
    private String GetMethodOwner(MethodDeclaration m, JavaParserFacade javaParserFacade)
    {
    	// The declaring type's qualified name forms the left side of "owner::signature".
    	return m.declaringType().getQualifiedName();
    }
    
    private String GetMethodSignature(MethodDeclaration m, JavaParserFacade javaParserFacade)
    {
    	// Joins the name with the described parameter types, comma-separated and without spaces.
    	// For example, a one-parameter add whose type describes as "E" gives
    	// "add(java.lang.Object)"; any other type variable keeps its letter.
    	String signature=m.getName()+ "(";
        for (int i=0;i<m.getNumberOfParams();i++)
        {
    		String pt = m.getParam(i).describeType();
    		if (pt.equals("E")) 
    			pt="java.lang.Object";
        	signature+=pt;
        	if (i!=m.getNumberOfParams()-1)
        			signature+=",";
        }
        signature+=")";
        return signature;
    	
    }
    
    /**
     * The list inside the parentheses comes from the types of the constructor arguments, so
     * "new Foo(1, \"a\")" gives "pkg.Foo::Foo(int,java.lang.String)"; on failure the result is "".
     */
    private String GetConstructorSignature(ObjectCreationExpr creation, JavaParserFacade javaParserFacade)
    {
    	String signature="";
    	try
    	{
    		       
            // GetTypeName never throws, so an unresolved type still yields a signature starting
            // with "unresolvedpackage."; only a failure to type an argument reaches the catch.
            String qualifiedname= JavaParserHelpers.GetTypeName(creation.getType(), context,javaParserFacade);

            
    		signature=qualifiedname +"::"+creation.getType().getName()+ "(";
    		int i=0;
    		// Guards against a missing argument list; with no arguments the signature ends in
    		// "()".
    		if (creation.getArgs()!=null)
    		{
		    	for (Expression arg : creation.getArgs())
		    	{
		    		String pt = javaParserFacade.getType(arg).describe();
		    		if (pt.equals("E")) 
		    			pt="java.lang.Object";
		        	signature+=pt;
		        	// A comma goes after every argument but the last.
		        	if (i!=creation.getArgs().size()-1)
		        			signature+=",";
		        	i++;
		        }
    		}
	    	signature+=")";
    	}
    	catch (Exception ex)
    	{
    		signature="";
    	}
    	return signature;
    }
    @Override
    public void visit(ObjectCreationExpr n, JavaParserFacade javaParserFacade) 
    {
      	super.visit(n, javaParserFacade);
       	// The placeholder depends only on the arity, e.g. "new Foo(x, y)" starts as
       	// "unresolvedpackage.Foo::Foo(p0,p1)" and keeps that form when no signature can be built.
       	int nbparams =0;
    	if (n.getArgs()!=null)
    		nbparams=n.getArgs().size();

    	if (n.getType().getName().equals("AnnotationDeclaration"))
    	{
    		System.out.println("toto");
    	}
    	String dependency = "unresolvedpackage."+ n.getType().getName()+"::"+n.getType().getName();
        
    	if (nbparams!=0)
    	{
    		dependency+="(";
    		for (int i=0;i<nbparams;i++)
    		{
    			dependency+="p"+i;
    			if (i<nbparams-1)
    				dependency+=",";
    		}
    		dependency+=")";
    	}
    	else
    		dependency+="()";
        try
        {
        	// An empty signature means it could not be built, and the fallback stays.
        	String signature = GetConstructorSignature(n, javaParserFacade);
        	if (!signature.isEmpty())
        		dependency = signature;
        }
        catch (Exception ex)
        {
        	
        }
        constructordependencies.add(dependency);

    }
    
    @Override
    public void visit(MethodCallExpr n, JavaParserFacade javaParserFacade) 
    {
    	super.visit(n, javaParserFacade);
    	int nbparams =0;
    	if (n.getArgs()!=null)
    		nbparams=n.getArgs().size();

    	// Placeholder built from the name and arity only, e.g. "list.add(x)" starts as
    	// "unresolvedpackage.unresolvedclass::add(p0)".
    	String dependency = "unresolvedpackage.unresolvedclass::"+n.getName();
        
		if (n.getName().contains("solveMethod"))
		{
			System.out.println("test");
		}

    	if (nbparams!=0)
    	{
    		dependency+="(";
    		for (int i=0;i<nbparams;i++)
    		{
    			dependency+="p"+i;
    			if (i<nbparams-1)
    				dependency+=",";
    		}
    		dependency+=")";
    	}
    	else
    		dependency+="()";
        try
        {
        	// On success the entry is rebuilt from the resolved declaration's owner and parameter
        	// types rather than from the argument types. On failure the message is printed and the
        	// placeholder stays.
        	MethodUsage mu=javaParserFacade.solveMethodAsUsage(n);
        	if (mu!=null)
        	{
        		if (mu.getDeclaration()!=null)
        		{
        			dependency= GetMethodOwner(mu.getDeclaration(), javaParserFacade)+ "::"+GetMethodSignature(mu.getDeclaration(), javaParserFacade);
        		}
        	}
        }
        catch (Exception ex)
        {
        	System.out.println(ex.getMessage());
        }
        
        // One entry is added per call site, even when the same method is called again.
        methoddependencies.add(dependency);
    }

}
