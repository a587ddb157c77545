/*
 * Reads fields from one attribute definition in the NDS schema tree, such as the Attributes
 * wrapped by NdsSchemaPool.getNdsAttributeSchema. Each getter looks up one schema attribute
 * (SYNTAX, NAME, X-NDS_NAME, USAGE, SINGLE-VALUE, NO-USER-MODIFICATION) and reads its first value
 * as a String. A SYNTAX value is handled as an OID followed by a bound in braces, and getDataType,
 * getLimitSize and getSyntaxOID each parse it separately. The getters other than
 * getSchemaAttrValues turn any failure, including an absent schema attribute, into null or a fixed
 * boolean instead of throwing.
 */
package com.dormebex.ldap;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class NdsAttributeSchema
{

  /**
   * getDataType matches these OIDs against the start of the SYNTAX value and maps a match to the
   * corresponding NDS_SYNTAX_ name below.
   */
  public final static String NDS_ACL_OID              = "2.16.840.1.113719.1.1.5.1.17";
  public final static String NDS_BOOLEAN_OID          = "1.3.6.1.4.1.1466.115.121.1.7";
  public final static String NDS_CASEIGNORESTRING_OID = "1.3.6.1.4.1.1466.115.121.1.15";
  public final static String NDS_DN_OID               = "1.3.6.1.4.1.1466.115.121.1.12";
  public final static String NDS_FAXNUMBER_OID        = "1.3.6.1.4.1.1466.115.121.1.22";
  public final static String NDS_INTEGER_OID          = "1.3.6.1.4.1.1466.115.121.1.27";
  public final static String NDS_OCTETSTRING_OID      = "1.3.6.1.4.1.1466.115.121.1.40";
  public final static String NDS_SYNTAX_ACL              = "acl";
  public final static String NDS_SYNTAX_BOOLEAN          = "boolean";
  public final static String NDS_SYNTAX_CASEIGNORESTRING = "caseIgnoreString";
  public final static String NDS_SYNTAX_DN               = "distinguishedName";
  public final static String NDS_SYNTAX_FAXNUMBER        = "faxNumber";
  public final static String NDS_SYNTAX_INTEGER          = "integer";
  public final static String NDS_SYNTAX_NOTKNOWNYET      = "notKnownYet";
  public final static String NDS_SYNTAX_OCTETSTRING      = "octetString";
  public final static String NDS_SYNTAX_TELEPHONENUMBER  = "telephoneNumber";
  public final static String NDS_SYNTAX_TIME             = "time";
  public final static String NDS_TELEPHONENUMBER_OID  = "1.3.6.1.4.1.1466.115.121.1.50";
  public final static String NDS_TIME_OID             = "1.3.6.1.4.1.1466.115.121.1.24";



  Attributes attrs = null;

  public NdsAttributeSchema(Attributes attrs)
  {
    this.attrs = attrs;
  }


  public Attributes getAttributes()
  {
    return this.attrs;
  }


  public String getDataType()
  {
    String type = "";
    
    try {
      Attribute attr = attrs.get("SYNTAX");
      String syntaxValue = (String)attr.get();
      // Each OID must be followed directly by '{', so a SYNTAX value with no bound, or one whose
      // OID is not tested here, falls through to notKnownYet. For example,
      // "1.3.6.1.4.1.1466.115.121.1.27{32}" yields integer.
      if ( syntaxValue.startsWith(NDS_CASEIGNORESTRING_OID + "{" )) {
        type = NDS_SYNTAX_CASEIGNORESTRING;
      } else if ( syntaxValue.startsWith(NDS_ACL_OID + "{" )) {
        type = NDS_SYNTAX_ACL;
      } else if ( syntaxValue.startsWith(NDS_BOOLEAN_OID + "{" )) {
        type = NDS_SYNTAX_BOOLEAN;
      } else if ( syntaxValue.startsWith(NDS_DN_OID + "{" )) {
        type = NDS_SYNTAX_DN;
      } else if ( syntaxValue.startsWith(NDS_FAXNUMBER_OID + "{" )) {
        type = NDS_SYNTAX_FAXNUMBER;
      } else if ( syntaxValue.startsWith(NDS_INTEGER_OID + "{" )) {
        type = NDS_SYNTAX_INTEGER;
      } else if ( syntaxValue.startsWith(NDS_OCTETSTRING_OID + "{" )) {
        type = NDS_SYNTAX_OCTETSTRING;
      } else {
        type = NDS_SYNTAX_NOTKNOWNYET;
      }
      return type;
    } catch( Exception e ) {
      return null;
    }
  }

  public String getLimitSize()
  {
    try {
      String limitSize = "";
      
      Attribute attr = attrs.get("SYNTAX");
      String syntaxValue = (String)attr.get();
      
      // The bound is the text between the first '{' and the first '}'. A value ending in "{64}"
      // gives "64", a value without braces gives "", and a '}' before the '{' makes substring
      // throw, so null is returned.
      int firstIndex = syntaxValue.indexOf("{");
      int lastIndex = syntaxValue.indexOf("}");
      
      if ( (firstIndex != -1 ) && ( lastIndex != -1 ))
        limitSize = syntaxValue.substring( firstIndex + 1, lastIndex);
        
      return limitSize;    
    } catch( Exception e ) {
      return null;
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

  public String getNameInNds()
  {
    try {
      Attribute attr = attrs.get("X-NDS_NAME");
      return (String)attr.get();
    } catch( Exception e ) {
      return null;    
    }
  }

  /**
   * Returns every value of the named schema attribute in enumeration order. If that attribute is
   * absent, schemaAttr is null and the exception reaches the caller; a value that is not a String
   * fails the cast.
   */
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

  public String getSyntaxOID()
  {
    try {
      String oid = "";
      Attribute attr = attrs.get("SYNTAX");
      String syntaxValue = (String)attr.get();
      // Keeps only the text before the first '{', so a SYNTAX value without braces gives "" rather
      // than the whole value.
      int index = syntaxValue.indexOf("{");
      if ( index != -1 ) 
        oid = syntaxValue.substring(0, index);
        
      return  oid;      
    } catch( Exception e ) {
      return null;
    }
  }

  public boolean isDirectoryOnlyUsage()
  {
    try {
      Attribute attr = attrs.get("USAGE");
      String value = (String)attr.get();
      // Any USAGE other than userApplications, compared ignoring case, counts as directory-only; a
      // missing USAGE attribute ends in the catch and gives false.
      if ( value.equalsIgnoreCase("userApplications") )
        return false;
      else
        return true;
    } catch( Exception e ) {
      return false;
    }
  }

  public boolean isSingleValue()
  {
    try {
      Attribute attr = attrs.get("SINGLE-VALUE");
      String value = (String)attr.get();
      // Only the value "true", in any case, means single-valued; any other value, or no
      // SINGLE-VALUE attribute, gives false.
      if ( !value.equalsIgnoreCase("true") )
        return false;
      else
        return true;
    } catch( Exception e ) {
      return false;
    }
  }

  public boolean isUserAbleToModify()
  {
    try {
      Attribute attr = attrs.get("NO-USER-MODIFICATION");
      String value = (String)attr.get();
      // The flag is inverted. Modification is allowed only when NO-USER-MODIFICATION is "false" in
      // any case, and also when the attribute is absent, because that path reaches the catch and
      // returns true.
      if ( !value.equalsIgnoreCase("false") )
        return false;
      else
        return true;
    } catch( Exception e ) {
      return true;
    }
  }
}
