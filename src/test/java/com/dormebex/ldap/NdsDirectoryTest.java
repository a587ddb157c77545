/*
 * Drives each library class against an in-memory directory server that StandInNdsServer starts
 * once for the whole class on a free local port. Every test shares one anonymous LdapConnection
 * and one NdsSchemaPool. The tests cover binding, DN search, slash DNs from LdapDN and LdapEntry,
 * schema listing and attribute and object class reading, schema search and failure on unknown
 * names. They also cover NamingConvention's conversion of existing and new slash names. The
 * expected values come from the schema and the entries that server loads.
 */
package com.dormebex.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormebex.ldap.util.NamingConvention;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.Arrays;

import javax.naming.AuthenticationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

import nds.StandInNdsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each job through the library's own classes, against the stand-in NDS directory server of stubs/. */
public class NdsDirectoryTest {

    private static InMemoryDirectoryServer server;
    private static LdapConnection lc;
    private static NdsSchemaPool pool;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // Port 0 lets the server pick a free port, which getListenPort then reads back.
        server = StandInNdsServer.start(0);
        lc = new LdapConnection("127.0.0.1", server.getListenPort(), null, null);
        pool = new NdsSchemaPool(lc);
    }

    @AfterClass
    public static void stopDirectory() {
        // Passing true also closes the client connections that are still open, including the
        // shared one.
        server.shutDown(true);
    }

    /**
     * The server's result order is not fixed, so a copy of actual is sorted case-insensitively
     * before comparing. Expected must already be in that order, e.g. {"cn", "objectClass", "sn"}.
     */
    private static void assertSameSet(String[] expected, String[] actual) {
        String[] sorted = actual.clone();
        Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertArrayEquals(expected, sorted);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it escapes the catch and fails
     * the test. Any Exception from toLDAPDN counts as the expected refusal.
     */
    private static void assertFails(String why, NamingConvention nc, String objectClass) {
        try {
            nc.toLDAPDN(lc, objectClass);
            fail(why);
        } catch (Exception expected) {
        }
    }

    @Test
    public void connectsWithABindDNAndRefusesAWrongPassword() throws Exception {
        LdapConnection admin = new LdapConnection("127.0.0.1", server.getListenPort(),
                StandInNdsServer.ADMIN_DN, StandInNdsServer.ADMIN_PASSWORD);
        // Reading o=example through the bound connection shows that the bind succeeded.
        assertEquals("example", admin.getLdapContext().getAttributes("o=example").get("o").get());
        try {
            new LdapConnection("127.0.0.1", server.getListenPort(), StandInNdsServer.ADMIN_DN, "wrong");
            fail("a wrong password was accepted");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void searchDNGivesFullDNsWithinTheScope() throws Exception {
        LdapDN[] people = lc.searchDN("ou=dev,o=example", "(objectClass=inetOrgPerson)", SearchControls.SUBTREE_SCOPE);
        String[] dns = new String[people.length];
        for (int i = 0; i < people.length; i++) {
            dns[i] = people[i].getDN();
        }
        assertSameSet(new String[] {"cn=user1,ou=dev,o=example", "cn=user2,ou=dev,o=example"}, dns);
        // A one-level search counts only the direct children of o=example, unlike the subtree
        // search above.
        assertEquals(2, lc.searchDN("o=example", "(objectClass=*)", SearchControls.ONELEVEL_SCOPE).length);
    }

    @Test
    public void slashDNTakesTheValuesLeafFirst() throws Exception {
        LdapDN dn = new LdapDN("cn=user1,ou=sales,o=example");
        assertEquals("cn=user1,ou=sales,o=example", dn.getDN());
        // The RDN values are taken from the leaf up: user1, then sales, then example.
        assertEquals("user1/sales/example", dn.toSlashDN());
    }

    @Test
    public void entryHoldsItsAttributesAndDN() throws Exception {
        Attributes attrs = lc.getLdapContext().getAttributes("cn=user2,ou=dev,o=example");
        // LdapEntry keeps the attributes it is given, and its slash DN comes from the DN string
        // just as LdapDN's does.
        LdapEntry entry = new LdapEntry("cn=user2,ou=dev,o=example", attrs);
        assertEquals("Two", entry.getAttributes().get("sn").get());
        assertEquals("user2/dev/example", entry.toSlashDN());
    }

    @Test
    public void listsTheSchemaFromAConnectionOrAContext() throws Exception {
        assertSameSet(new String[] {"inetOrgPerson", "organization", "organizationalPerson", "organizationalUnit",
                "person", "top"}, pool.getAllObjectClassNames());
        // A second pool is built from the raw LdapContext so that this constructor is tested too;
        // the directory defines exactly 10 attribute names.
        String[] attributes = new NdsSchemaPool(lc.getLdapContext()).getAllAttributeNames();
        assertTrue(Arrays.asList(attributes).containsAll(Arrays.asList("cn", "createTimestamp", "name", "uid")));
        assertEquals(10, attributes.length);
    }

    @Test
    public void readsAnAttributeDefinition() throws Exception {
        NdsAttributeSchema cn = pool.getNdsAttributeSchema("cn");
        assertEquals(NdsAttributeSchema.NDS_SYNTAX_CASEIGNORESTRING, cn.getDataType());
        // The size limit comes back as a string, and getNameInNds gives the directory's spelling,
        // "CN", where getName gives "cn".
        assertEquals("64", cn.getLimitSize());
        assertEquals(NdsAttributeSchema.NDS_CASEIGNORESTRING_OID, cn.getSyntaxOID());
        assertEquals("cn", cn.getName());
        assertEquals("CN", cn.getNameInNds());
        assertArrayEquals(new String[] {"name"}, cn.getSchemaAttrValues("SUP"));
        assertFalse(cn.isSingleValue());
        assertFalse(cn.isDirectoryOnlyUsage());
        assertTrue(cn.isUserAbleToModify());

        // createTimestamp is an operational attribute, so all three flags flip compared with cn.
        NdsAttributeSchema created = pool.getNdsAttributeSchema("createTimestamp");
        assertTrue(created.isSingleValue());
        assertTrue(created.isDirectoryOnlyUsage());
        assertFalse(created.isUserAbleToModify());
    }

    @Test
    public void dataTypeNeedsABoundedKnownOID() throws Exception {
        NdsAttributeSchema seeAlso = pool.getNdsAttributeSchema("seeAlso");
        assertEquals(NdsAttributeSchema.NDS_SYNTAX_DN, seeAlso.getDataType());
        assertEquals("250", seeAlso.getLimitSize());
        NdsAttributeSchema uid = pool.getNdsAttributeSchema("uid");
        // uid has no known bounded syntax, so it gets NDS_SYNTAX_NOTKNOWNYET and an empty limit,
        // where seeAlso maps to the DN type with limit "250".
        assertEquals(NdsAttributeSchema.NDS_SYNTAX_NOTKNOWNYET, uid.getDataType());
        assertEquals("", uid.getLimitSize());
    }

    @Test
    public void mergesTheAncestorsIntoAnObjectClass() throws Exception {
        NdsObjectClassSchema user = pool.getNdsObjectClassSchema("inetOrgPerson");
        assertEquals("inetOrgPerson", user.getName());
        // The MUST and MAY lists include what the superclasses person and top contribute, not only
        // what inetOrgPerson declares.
        assertSameSet(new String[] {"cn", "objectClass", "sn"}, user.getMustAttrNames());
        assertSameSet(new String[] {"description", "ou", "seeAlso", "uid"}, user.getMayAttrNames());
        assertSameSet(new String[] {"organizationalPerson", "person", "top"}, user.getSuperClassNames());
        assertSameSet(new String[] {"cn", "ou", "uid"}, user.getNamingAttrNames());
        assertSameSet(new String[] {"organization", "organizationalUnit"}, user.canBeContainedBy());
        assertFalse(user.isContainer());
        assertTrue(pool.getNdsObjectClassSchema("organizationalUnit").isContainer());
        assertTrue(pool.getNdsObjectClassSchema("organization").isContainer());
    }

    @Test
    public void listsWhatAClassCanContain() throws Exception {
        NdsObjectClassSchema organization = pool.getNdsObjectClassSchema("organization");
        assertSameSet(new String[] {"inetOrgPerson", "organizationalPerson", "organizationalUnit", "person"},
                organization.ableToContain(lc.getLdapContext()));
    }

    @Test
    public void searchesTheSchema() throws Exception {
        // The filter is run against the attribute definitions, and only createTimestamp has USAGE
        // directoryOperation.
        assertArrayEquals(new String[] {"createTimestamp"},
                pool.searchSchemaPool("AttributeDefinition", "(USAGE=directoryOperation)"));
    }

    @Test
    public void unknownNamesThrow() {
        // Unknown names throw rather than returning null.
        try {
            pool.getNdsAttributeSchema("noSuchAttribute");
            fail("an unknown attribute was read");
        } catch (Exception expected) {
        }
        try {
            pool.getNdsObjectClassSchema("noSuchClass");
            fail("an unknown class was read");
        } catch (Exception expected) {
        }
    }

    @Test
    public void slashDNOfAnExistingEntryBecomesItsLdapDN() throws Exception {
        assertEquals("cn=user1,ou=dev,o=example", new NamingConvention("user1/dev/example").toLDAPDN(lc, "inetOrgPerson"));
        // The second form splits on '.', and a null objectClass leaves the class unchecked.
        assertEquals("cn=user1,ou=sales,o=example", new NamingConvention("user1.sales.example", '.').toLDAPDN(lc, null));
    }

    @Test
    public void toLDAPDNRefusesWhatItCannotFind() {
        // A blank name, an entry that does not exist, a wrong class and a name missing its top
        // part must all throw.
        assertFails("a blank DN was converted", new NamingConvention(" "), null);
        assertFails("an unknown entry was converted", new NamingConvention("user9/dev/example"), null);
        assertFails("a wrong objectClass matched", new NamingConvention("user1/dev/example"), "organizationalUnit");
        assertFails("a partial slash DN matched", new NamingConvention("user1/dev"), null);
    }

    @Test
    public void newEntryGetsItsClassNamingAttributeUnderItsParent() throws Exception {
        assertEquals("cn=user3,ou=dev,o=example", new NamingConvention("user3/dev/example").toLDAPNEWDN(lc, "inetOrgPerson"));
        assertEquals("ou=hr,o=example", new NamingConvention("hr/example").toLDAPNEWDN(lc, "organizationalUnit"));
        assertEquals("o=branch,o=example", new NamingConvention("branch/example").toLDAPNEWDN(lc, "organization"));
        // The comma inside the value is escaped with a backslash in the built DN, so "Smith, John"
        // stays one RDN.
        assertEquals("cn=Smith\\, John,ou=dev,o=example", new NamingConvention("Smith, John/dev/example").toLDAPNEWDN(lc, "inetOrgPerson"));
    }
}
