/*
 * Reads NDS attribute and object class definitions through the JNDI schema tree of a directory
 * context. schemaRoot is shared state filled lazily by initSchemaContext; every public lookup
 * checks it for null first, and the private helpers assume it is already set. A class lookup
 * fetches ClassDefinition/<name>, collects superclass names by following SUP recursively, and
 * merges each superclass's X-NDS_NAMING, SUP, MUST and MAY values into the fetched Attributes
 * before wrapping them. Name listings and the public search run a subtree search under a schema
 * container and return entry names only.
 */
package com.dormebex.ldap;

import com.dormebex.ldap.util.ObjectArray;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class NdsSchemaPool
{
  private DirContext ctx;
  /**
   * Root of the schema tree; it is null until initSchemaContext runs, and the helpers that read it
   * directly rely on a public caller having set it.
   */
  private DirContext schemaRoot = null;

  public NdsSchemaPool(LdapConnection lc)
  {
    this.ctx = lc.getLdapContext();
  }
  
  public NdsSchemaPool(DirContext ctx)
  {
    this.ctx = ctx;
  }

  
  /**
   * Copies each value of from into to. Any failure, including a null from, is swallowed, so to may
   * end up only partly filled.
   */
  private void addAttrToAttr(Attribute from, Attribute to)
  {
    try {  
    
      NamingEnumeration  names = from.getAll(); 
      while ( names.hasMoreElements() ) {
        String value = (String) names.nextElement();
        to.add(value);
      }
    } catch( Exception e ) {
    }
  }
  
  /**
   * When to lacks attrName, a new BasicAttribute is used. It is put back even if nothing was
   * copied, so a superclass without attrName still leaves an empty attribute of that name in to.
   */
  private void addAttrsToAttrs(Attributes from, Attributes to, String attrName)
  {
    try {
      Attribute superAttr = from.get(attrName);
      Attribute attr = to.get(attrName);
      if ( attr == null )
        attr = new BasicAttribute(attrName);
        
      addAttrToAttr(superAttr, attr);  
      to.put(attr);
      
    } catch( Exception e ) {
    }
  }
  
  private void addSuperClassAttributes(String superClassName, Attributes attrs)
  {
    try {

      // A failure to read the superclass entry is swallowed, and that superclass then contributes
      // nothing.
      String obj_dn = "ClassDefinition/" + superClassName;
      Attributes superAttrs = schemaRoot.getAttributes(obj_dn);

      addAttrsToAttrs( superAttrs, attrs, "X-NDS_NAMING");
      addAttrsToAttrs( superAttrs, attrs, "SUP");
      addAttrsToAttrs( superAttrs, attrs, "MUST");
      addAttrsToAttrs( superAttrs, attrs, "MAY");
    
    } catch( Exception e ) {
    }  
  }

  
   
  public String[] getAllAttributeNames() throws Exception
  {
    try {
      String attribute_baseDN = "AttributeDefinition";
      Vector v = getSchemaNames(attribute_baseDN);
      return (String[])v.toArray(new String[0]);
    } catch( Exception e ) {
      throw e;
    }
  }
  
  public String[] getAllObjectClassNames() throws Exception
  {
    try {
      String objectClass_baseDN = "ClassDefinition";
      Vector v = getSchemaNames(objectClass_baseDN);
      return (String[])v.toArray(new String[0]);
    } catch( Exception e ) {
      throw e;
    }
  }
  
  public NdsAttributeSchema getNdsAttributeSchema(String attributeName) throws Exception
  {
    try {
    
      if ( schemaRoot == null )
        initSchemaContext();

      String attr_dn = "AttributeDefinition/" + attributeName;
  
      Attributes schemaAttrs = schemaRoot.getAttributes(attr_dn);
      
      if ( schemaAttrs == null )
        throw new Exception("No Such Attribute:" + attributeName );
        
      return new NdsAttributeSchema(schemaAttrs);
      
    } catch( Exception e ) {
      throw e;
    }
  }


  public NdsObjectClassSchema getNdsObjectClassSchema(String objectClassName) throws Exception
  {
    try {
      if ( schemaRoot == null )
        initSchemaContext();

      String obj_dn = "ClassDefinition/" + objectClassName;
      
      Attributes schemaAttrs = schemaRoot.getAttributes(obj_dn);
      
      if ( schemaAttrs == null )
        throw new Exception("No Such ObjectClass:" + objectClassName );

      // All ancestor names are gathered before any merging, and each ancestor's own entry is read,
      // so inherited values arrive directly. For example, if A has SUP B and B has SUP C, the list
      // is [B, C] and A gains the values of both. The merge modifies the Attributes object that
      // the schema context returned.
      Vector superObjNames = new Vector();
      getSuperClassNames( objectClassName, superObjNames );
      
      for ( int i = 0; i < superObjNames.size(); i++ ) {
        String superClassName = (String)superObjNames.elementAt(i);
        addSuperClassAttributes( superClassName, schemaAttrs);
      }
      
      return new NdsObjectClassSchema(schemaAttrs);
      
    } catch( Exception e ) {
      throw e;
    }
  
  }


  private Vector getSchemaNames(String schemaDN) throws Exception
  {
    try {
      if ( schemaRoot == null )
        initSchemaContext();

      // Matches every definition that has a name attribute under the given container.
      String filter = "(name=*)";
      return searchSchemaPool(schemaRoot, schemaDN, filter);
    } catch( Exception e ) {
      throw e;
    }
  }
  
  
  private void getSuperClassNames(String objectClassName, Vector supObjs )
  {
    try {

      
      ObjectArray oa = new ObjectArray(supObjs);
      
      String ids[] = { "SUP" };
      
      String obj_dn = "ClassDefinition/" + objectClassName;

      // A class with no SUP value leaves attr null; the exception is swallowed, which ends that
      // branch of the walk.
      Attributes attrs = schemaRoot.getAttributes(obj_dn, ids);
      
      Attribute attr = attrs.get("SUP");
      
      NamingEnumeration names = attr.getAll();
      while ( names.hasMoreElements() ) {
        String value = (String)names.nextElement();
        // Each SUP name that oa does not report as present is appended, and then its own
        // superclasses are followed, so the vector fills in depth-first order.
        if ( !oa.containsIgnoreCaseString(value)) {
          supObjs.addElement(value);
          getSuperClassNames(value, supObjs);
        }
      }
    } catch( Exception e ) {
    }

  }

  public void initSchemaContext() throws Exception
  {
    try {
      // ctx is replaced by the context found at the empty name before its schema tree is taken;
      // later calls reuse schemaRoot.
      ctx = (DirContext) ctx.lookup("");
      schemaRoot = ctx.getSchema("");    
    } catch( Exception e ) {
      throw e;
    }
  }
  
  
  private Vector searchSchemaPool(DirContext schemaCtx, String baseDN, String filter) throws Exception
  {
    try {
      Vector v = new Vector();
      // An empty returning-attributes list makes the search return entry names without attribute
      // values; each name is relative to baseDN.
      String ids[] = new String[0];
      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      constraints.setReturningAttributes(ids);
  
      NamingEnumeration result = schemaCtx.search(baseDN, filter, constraints);
      while ( result.hasMore() ) {
        SearchResult sr = (SearchResult) result.next();
        v.add(sr.getName());
      }
      return v;
  
    } catch( Exception e ) {

      throw e;
    }
  }
  
  /**
   * Public entry point used by NdsObjectClassSchema.ableToContain; it initializes the schema root
   * on first use.
   */
  public String[] searchSchemaPool(String baseDN, String filter) throws Exception
  {
    try {
      if ( schemaRoot == null )
        initSchemaContext();

      Vector v = searchSchemaPool( schemaRoot, baseDN, filter );
      return (String[])v.toArray(new String[0]);
    } catch( Exception e ) {
      throw e;
    }
  }


}
