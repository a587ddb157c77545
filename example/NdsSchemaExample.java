/*
 * Connects anonymously to the LDAP URL given as the first argument and loads that directory's
 * schema through NdsSchemaPool. It then prints the object class names, the merged attribute,
 * superclass, naming and containment lists of inetOrgPerson, what organizationalUnit can hold, and
 * the properties of the cn attribute. Last, it turns slash-separated names into LDAP DNs with
 * NamingConvention, both for an entry that exists and for one that does not yet. The pool and both
 * conversions share the one LdapConnection, so it is opened first.
 */
import com.dormebex.ldap.LdapConnection;
import com.dormebex.ldap.NdsAttributeSchema;
import com.dormebex.ldap.NdsObjectClassSchema;
import com.dormebex.ldap.NdsSchemaPool;
import com.dormebex.ldap.util.NamingConvention;

import java.net.URI;
import java.util.Arrays;

/**
 * Reads a directory's schema and converts slash DNs, e.g. against the stand-in in stubs/:
 * NdsSchemaExample ldap://127.0.0.1:10389
 */
public class NdsSchemaExample {

    public static void main(String[] args) throws Exception {
        // Only the host and port of the URL are passed on; its scheme and any path are not used.
        URI url = new URI(args[0]);
        LdapConnection lc = new LdapConnection(url.getHost(), url.getPort(), null, null);
        NdsSchemaPool pool = new NdsSchemaPool(lc);

        System.out.println("object classes: " + Arrays.toString(pool.getAllObjectClassNames()));

        NdsObjectClassSchema person = pool.getNdsObjectClassSchema("inetOrgPerson");
        System.out.println("inetOrgPerson MUST: " + Arrays.toString(person.getMustAttrNames()));
        System.out.println("inetOrgPerson MAY: " + Arrays.toString(person.getMayAttrNames()));
        System.out.println("inetOrgPerson SUP: " + Arrays.toString(person.getSuperClassNames()));
        System.out.println("inetOrgPerson naming: " + Arrays.toString(person.getNamingAttrNames()));
        System.out.println("inetOrgPerson contained by: " + Arrays.toString(person.canBeContainedBy()));

        NdsObjectClassSchema unit = pool.getNdsObjectClassSchema("organizationalUnit");
        // ableToContain takes the connection's JNDI context rather than going through the pool.
        System.out.println("organizationalUnit is a container: " + unit.isContainer()
                + ", can contain: " + Arrays.toString(unit.ableToContain(lc.getLdapContext())));

        NdsAttributeSchema cn = pool.getNdsAttributeSchema("cn");
        System.out.println("cn: data type " + cn.getDataType() + ", limit " + cn.getLimitSize()
                + ", single value " + cn.isSingleValue() + ", directory-only " + cn.isDirectoryOnlyUsage()
                + ", user-modifiable " + cn.isUserAbleToModify());

        // toLDAPDN resolves the slash name to the DN of an existing entry of the given class, and
        // throws when there is none.
        System.out.println("user1/sales/example is "
                + new NamingConvention("user1/sales/example").toLDAPDN(lc, "inetOrgPerson"));
        // toLDAPNEWDN builds a DN for an entry that is not there yet, naming the leaf with the
        // class's naming attribute, so this should print cn=user3,ou=dev,o=example.
        System.out.println("new user3/dev/example would be "
                + new NamingConvention("user3/dev/example").toLDAPNEWDN(lc, "inetOrgPerson"));
    }
}
