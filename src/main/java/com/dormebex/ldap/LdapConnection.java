/*
 * Holds one JNDI LDAP context, opened and bound in the constructor, and hands it out either raw or
 * through a search that returns DNs only. The constructor uses simple authentication only when a
 * bind DN is given. searchDN runs on that same context and wraps each result's full name in an
 * LdapDN.
 */
package com.dormebex.ldap;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapConnection
{
  private LdapContext ctx = null;

  /**
   * Opens a JNDI LDAP context on host:port. A null bindDN binds anonymously.
   */
  public LdapConnection(String host, int port, String bindDN, String password) throws Exception
  {
    try {
      Hashtable env = new Hashtable();
      // The JDK's built-in LDAP provider.
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
      if ( bindDN != null ) {
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindDN);
        env.put(Context.SECURITY_CREDENTIALS, password);
      }
      // InitialLdapContext connects and binds at once, so a refused bind, such as a wrong
      // password, throws AuthenticationException from this constructor.
      this.ctx = new InitialLdapContext(env, null);
    } catch( Exception e ) {
      throw e;
    }
  }

  public LdapContext getLdapContext()
  {
    return this.ctx;
  }

  /**
   * Returns the full DN of each entry found; no attributes are read.
   */
  public LdapDN[] searchDN(String baseDN, String filter, int scope) throws Exception
  {
    try {
      Vector v = new Vector();
      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(scope);
      // An empty array, unlike null, which would mean all attributes, asks the server to return
      // none.
      constraints.setReturningAttributes(new String[0]);

      NamingEnumeration result = ctx.search(baseDN, filter, constraints);
      while ( result.hasMore() ) {
        SearchResult sr = (SearchResult) result.next();
        // getName would be relative to baseDN, while getNameInNamespace gives the whole DN, e.g.
        // cn=user1,ou=dev,o=example.
        v.add(new LdapDN(sr.getNameInNamespace()));
      }
      // When nothing matches, an empty array is returned, not null.
      return (LdapDN[])v.toArray(new LdapDN[0]);
    } catch( Exception e ) {
      throw e;
    }
  }
}
