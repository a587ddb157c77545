// Stands in for an NDS directory server, which these machines lack: the UnboundID LDAP SDK's
// in-memory directory server with the NDS-style schema and the small tree in stubs/.
package nds;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class StandInNdsServer {

    public static final String ADMIN_DN = "cn=admin,o=example";
    public static final String ADMIN_PASSWORD = "secret";

    /** Starts the server on 127.0.0.1 at the given port (0 for a free one), run from the project's root. */
    public static InMemoryDirectoryServer start(int port) throws Exception {
        Schema schema = Schema.getSchema("stubs/nds-schema.ldif");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example");
        config.setSchema(schema);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), port, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
                SearchRequest search = request.getRequest().duplicate();
                search.setFilter(withSubtypes(search.getFilter(), schema));
                request.setRequest(search);
            }
        });
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "stubs/nds-tree.ldif");
        server.startListening();
        return server;
    }

    /**
     * A directory matches a filter on a supertype against its subtypes too ((name=x) finds cn=x);
     * the in-memory server does not, so each such part becomes an OR of it and its subtypes.
     */
    static Filter withSubtypes(Filter filter, Schema schema) throws LDAPException {
        byte type = filter.getFilterType();
        if (type == Filter.FILTER_TYPE_AND || type == Filter.FILTER_TYPE_OR) {
            List<Filter> parts = new ArrayList<>();
            for (Filter part : filter.getComponents()) {
                parts.add(withSubtypes(part, schema));
            }
            return type == Filter.FILTER_TYPE_AND ? Filter.createANDFilter(parts) : Filter.createORFilter(parts);
        }
        if (type == Filter.FILTER_TYPE_NOT) {
            return Filter.createNOTFilter(withSubtypes(filter.getNOTComponent(), schema));
        }
        String name = filter.getAttributeName();
        AttributeTypeDefinition attributeType = name == null ? null : schema.getAttributeType(name);
        List<AttributeTypeDefinition> subtypes =
                attributeType == null ? List.of() : schema.getSubordinateAttributeTypes(attributeType);
        if (subtypes.isEmpty()) {
            return filter;
        }
        // "(name=x)" less "(name" is the rest of the part, to be put behind each subtype's name
        String rest = filter.toString().substring(1 + name.length());
        List<Filter> any = new ArrayList<>(List.of(filter));
        for (AttributeTypeDefinition subtype : subtypes) {
            any.add(Filter.create("(" + subtype.getNameOrOID() + rest));
        }
        return Filter.createORFilter(any);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Stand-in NDS directory server listening on ldap://127.0.0.1:" + args[0]);
    }
}
