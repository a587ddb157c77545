/*
 * Reads one object class definition from the NDS schema tree, usually the Attributes built by
 * NdsSchemaPool.getNdsObjectClassSchema, whose MUST, MAY, SUP and X-NDS_NAMING already hold values
 * merged from superclasses. The list getters go through getSchemaAttrValues and pass any failure
 * to the caller, while getName and isContainer fall back to null and false. ableToContain is the
 * only method that queries the directory again, through a new NdsSchemaPool on the given context.
 */
package com.dormebex.ldap;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class NdsObjectClassSchema
{
  Attributes attrs = null;

  public NdsObjectClassSchema(Attributes attrs)
  {
    this.attrs = attrs;
  }

  public String[] ableToContain(DirContext ctx ) throws Exception
  {
  
    try {
    
      NdsSchemaPool pool = new NdsSchemaPool(ctx);
    
      String baseDN = "ClassDefinition";
      // Finds the classes whose X-NDS_CONTAINMENT lists this class, with result names relative to
      // ClassDefinition. A null name puts the literal text "null" into the filter.
      String filter = "(X-NDS_CONTAINMENT="+this.getName() + ")"; 
      
      return pool.searchSchemaPool(baseDN, filter);
      
    } catch( Exception e ) {
      throw e;
    }
    
  }


  public String[] canBeContainedBy() throws Exception
  {
    try {
      Vector v = new Vector();
      // A class without X-NDS_CONTAINMENT leaves schemaAttr null, so an exception is thrown
      // instead of an empty array being returned.
      Attribute schemaAttr = attrs.get("X-NDS_CONTAINMENT");
      NamingEnumeration all = schemaAttr.getAll();
      while ( all.hasMore() ) {
        String className = (String)all.next();
        v.add(className);
      }
      return (String[])v.toArray(new String[0]);
    } catch( Exception e ) {
      throw e;
    }
  }


  public Attributes getAttributes()
  {
    return this.attrs;
  }

  public String[] getMayAttrNames() throws Exception
  {
    try {
      return getSchemaAttrValues("MAY");
    } catch( Exception e ) {
      throw e;
    }
  }

  public String[] getMustAttrNames() throws Exception
  {
    try {
      return getSchemaAttrValues("MUST");
    } catch( Exception e ) {
      throw e;
    }
  }

  public String getName()
  {
    try {
      Attribute attr = attrs.get("NAME");
      return (String)attr.get();
    } catch( Exception e ) {
      return null;
    }
  }


  public String[] getNamingAttrNames() throws Exception
  {
    try {
      return getSchemaAttrValues("X-NDS_NAMING");
    } catch( Exception e ) {
      throw e;
    }
  }


  public String[] getSchemaAttrValues(String schemaAttrName) throws Exception
  {
    try {
      Vector v = new Vector();
      Attribute schemaAttr = attrs.get(schemaAttrName);
      NamingEnumeration all = schemaAttr.getAll();
      while ( all.hasMore() ) {
        String value = (String)all.next();
        v.add(value);
      }
      return (String[])v.toArray(new String[0]);
    } catch( Exception e ) {
       throw e;
    }
  }

  public String[] getSuperClassNames() throws Exception
  {
    try {
      return getSchemaAttrValues("SUP");
    } catch ( Exception e ) {
      throw e;
    }
  }

  /**
   * The value "1", in any case, marks a non-container. A class without the flag is a container.
   */
  public boolean isContainer()
  {
    try {
      Attribute schemaAttr = attrs.get("X-NDS_NOT_CONTAINER");
      if ( schemaAttr == null )
        return true;
      String value = (String)schemaAttr.get();
      if ( !value.equalsIgnoreCase("1"))
        return true;
      else
        return false;
    } catch( Exception e ) {
      // Failing to read the flag's value counts as not a container, which is the opposite of the
      // result for an absent flag.
      return false;
    }
  }


}
