/*
 * Wraps one directory entry: the DN goes to the LdapDN parent and is also kept here, together with
 * the entry's Attributes, which getAttributes returns.
 */
package com.dormebex.ldap;

import javax.naming.directory.Attributes;

public class LdapEntry extends LdapDN 
{
  private Attributes  attrs = null;
  private String      dn = null;
  private String      objectClass = "";

  public LdapEntry(String dn, Attributes attrs) 
  {
    super(dn);
    
    this.dn = dn;
    this.attrs = attrs;
  }
  
  public Attributes getAttributes()
  {
    return this.attrs;
  }
}
