package com.dormebex.ldap;

import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class LdapDN
{
  private String dn = null;

  public LdapDN(String dn)
  {
    this.dn = dn;
  }

  public String getDN()
  {
    return this.dn;
  }

  /**
   * The RDN values only, leaf first: "cn=user1,ou=sales,o=example" gives "user1/sales/example".
   * Throws when the DN cannot be parsed.
   */
  public String toSlashDN() throws Exception
  {
    try {
      List rdns = new LdapName(this.dn).getRdns();
      StringBuffer sb = new StringBuffer();
      for ( int i = rdns.size() - 1; i >= 0; i-- ) {
        if ( sb.length() > 0 )
          sb.append("/");
        sb.append(((Rdn)rdns.get(i)).getValue());
      }
      return sb.toString();
    } catch( Exception e ) {
      throw e;
    }
  }
}
