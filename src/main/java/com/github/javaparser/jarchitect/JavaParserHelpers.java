/*
 * Turns JavaParser modifier sets, type nodes and raw text into the plain strings used in
 * dependency and XML output. Type names are resolved through a JavaParserFacade against a context
 * node. When resolution fails, the result falls back to a name prefixed with "unresolvedpackage.",
 * and generic arguments are cut off, so "java.util.List<java.lang.String>" comes out as
 * "java.util.List". The simple-name method builds on the full-name method, while the XML escaper
 * stands apart from both.
 */
package com.github.javaparser.jarchitect;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.symbolsolver.javaparsermodel.JavaParserFacade;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumSet;
import java.util.Iterator;

public class JavaParserHelpers {
    /**
     * Appends a colon-terminated tag for each of six modifiers, in the set's iteration order,
     * which for an EnumSet is the enum's declaration order. Access modifiers add nothing, so a set
     * holding only STATIC gives "static:" and an empty set gives "".
     */
    public static String getExtra(EnumSet<Modifier> modifiers) {
        String extra="";

        for (Modifier modifier : modifiers) {
            if (modifier==Modifier.FINAL)
                extra+="final:";
            if (modifier==Modifier.NATIVE)
                extra+="native:";
            if (modifier==Modifier.STATIC)
                extra+="static:";
            if (modifier==Modifier.ABSTRACT)
                extra+="abstract:";
            if (modifier==Modifier.VOLATILE)
                extra+="volatile:";
            if (modifier==Modifier.SYNCHRONIZED)
                extra+="sync:";
        }
        return extra;
    }
    /**
     * Returns the first access modifier met in iteration order, and "package" when the set holds
     * none of private, protected or public.
     */
    public static String getModifier(EnumSet<Modifier> modifiers) {
        for (Modifier modifier : modifiers) {
            if (modifier==Modifier.PRIVATE)
                return "private";
            if (modifier==Modifier.PROTECTED)
                return "protected";
            if (modifier==Modifier.PUBLIC)
                return "public";
        }
        return "package";
    }
    /**
     * Escapes the five XML special characters; '&' maps to "&amp;", so escaped input gets escaped
     * again, e.g. "&lt;" becomes "&amp;lt;".
     */
    public static String forXML(String aText){
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE ){
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '&') {
                result.append("&amp;");
            } else {
                //the char is not a special one
                //add it to the result as is
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }
    
    /**
     * Rebuilds the dotted name from the scope chain, e.g. Map.Entry gives "Map.Entry".
     */
    private static String qName(ClassOrInterfaceType t)
    {
    	String qname = t.getName();
    	if (t.getScope().isPresent())
    		qname = qName(t.getScope().get())+ "." + qname;
    	return qname;
    }
    
    /**
     * The kept part starts after the last separator, so "java.util.List" gives "List" and
     * "a.Outer$Inner" gives "Inner"; a name with no separator, or with one only at index 0, comes
     * back whole.
     */
    public static String GetTypeSimpleName(Type t, Node n, JavaParserFacade javaParserFacade)
    {
    	String typeName = GetTypeName(t, n, javaParserFacade);
    	int index = typeName.lastIndexOf('$');
    	if (index>0)
    		return typeName.substring(index+1);
    	
    	index = typeName.lastIndexOf('.');
    	if (index>0)
    		return typeName.substring(index+1);
    	return typeName;
    }
    
    
    
    public static String GetTypeName(Type t, Node n, JavaParserFacade javaParserFacade)
    {
    	// This fallback is kept if nothing below succeeds; any exception is swallowed and leaves
    	// whatever value was assigned last.
    	String typeName="unresolvedpackage.unresolvedclass";
        try
        {
            // For a class type the fallback is refined before resolution is tried, so an
            // unresolvable "Map.Entry" still returns "unresolvedpackage.Map.Entry".
            if (t instanceof ClassOrInterfaceType)
                typeName = "unresolvedpackage."+ qName((ClassOrInterfaceType)t);

            typeName = javaParserFacade.convert(t, n).describe();
            
            if (typeName==null)
            	return "unresolvedpackage.unresolvedclass";
            
            // Generic arguments are dropped only when '<' sits past index 0, e.g. "a.Box<T>" gives
            // "a.Box".
            int index = typeName.indexOf('<');
            if (index>0)
            	typeName= typeName.substring(0, index);
        }
        catch (Exception ex)
        {
        	
        }
        return typeName;

    }
    
}
