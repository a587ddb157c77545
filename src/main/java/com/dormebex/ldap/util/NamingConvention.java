package com.dormebex.ldap.util;

import com.dormebex.ldap.LdapConnection;
import com.dormebex.ldap.LdapDN;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

public class NamingConvention {

    private String slash_dn; //"/"로 구분된 DN

    public NamingConvention(String slash_dn, char separator) {
        this.slash_dn = slash_dn.replace(separator, '/');
    }

    public NamingConvention(String slash_dn) {
        this.slash_dn = slash_dn;
    }

    /**
     * getNamingAttrName
     *
     * @param objName String LDAP 엔트리의 objectclass 명
     * @return String objectclass 에 맞는 namingattribute 이름(예, DN=cn=user1 에서 cn)
     */
    private String getNamingAttrName(String objName) {
        String name = "unknown";
        if (objName.equalsIgnoreCase("inetOrgPerson") ||
                objName.equalsIgnoreCase("user")) {
            name = "cn";
        } else if (objName.equalsIgnoreCase("organizationalUnit")) {
            name = "ou";
        } else if (objName.equalsIgnoreCase("groupOfNames") ||
                objName.equalsIgnoreCase("group") ||
                objName.equalsIgnoreCase("groupOfUniqueNames")) {
            name = "cn";
        } else if (objName.equalsIgnoreCase("organization")) {
            name = "o";
        } else if (objName.equalsIgnoreCase("ctcbRole")) {
            name = "cn";
        } else if (objName.equalsIgnoreCase("ctcbApplication")) {
            name = "ou";
        } else {
            name = "unknown";
        }

        return name;
    }

    // LDAP 검색 필터 값에 쓰이는 특수문자를 이스케이프한다 (RFC 4515)
    private static String escapeFilterValue(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * toLDAPDN LDAP 서버에서 실제 존재하는 엔트리명에 대해서 slash DN 을 LDAP DN 으로 변환한다.
     * 일치하는 엔트리가 여러개 존재할 경우 마지막으로 일치한 엔트리를 사용함.
     *
     * @param lc          LdapConnection LDAP 서버의 접속 정보
     * @param objectClass String objectclass 이름
     * @return String 해당하는 엔트리의 DN 값
     * @throws Exception DN 이 공백이거나, 해당 엔트리가 없거나, LDAP 접속이 실패할 경우
     */
    public String toLDAPDN(LdapConnection lc, String objectClass) throws Exception {
        if (objectClass == null || objectClass.trim().length() == 0) {
            objectClass = "*"; //objectclass 가 지정되지 않으면 모든 objectclass 를 검색
        }

        String ldapdn = "";
        if (slash_dn.trim().length() == 0) {
            throw new Exception("DN can not be space character.");
        }

        try {
            Name slashName = new CompositeName(slash_dn);
            String entryName = slashName.get(0);

            String baseDN = "";
            String objectClassValue = "*".equals(objectClass) ? "*" : escapeFilterValue(objectClass);
            String filter = "(&(name=" + escapeFilterValue(entryName) + ")(objectClass=" + objectClassValue + "))";

            LdapDN[] resultDNs = lc.searchDN(baseDN, filter, SearchControls.SUBTREE_SCOPE);

            LdapDN ldn = null;
            String dn = null;
            boolean match = false;

            if (resultDNs.length == 0) {
                throw new Exception("No such Entry.(" + slash_dn + ") with objectClass=" + objectClass + ".");
            } else {
                for (int i = 0; i < resultDNs.length; i++) {
                    dn = resultDNs[i].getDN();
                    ldn = new LdapDN(dn);

                    if (ldn.toSlashDN().equalsIgnoreCase(slash_dn)) {
                        ldapdn = dn;
                        match = true;
                    }
                } //end of for
            } //end of if(resultDNs.length==0)

            if (!match) {
                throw new Exception("No such Entry.(" + slash_dn + ")");
            }
        } catch (Exception e) {
            throw e;
        }

        return ldapdn;
    }

    // 새로운 DN name 앞에 objectclass 에 맞는 cn,ou 등을 붙이고 부모 엔트리의 LDAP DN 을 이어서 리턴한다
    // 예: user1/UserRoot/Root -> cn=user1,<UserRoot/Root 의 LDAP DN>
    public String toLDAPNEWDN(LdapConnection lc, String objectClass) throws Exception {
        if (slash_dn.trim().length() == 0) {
            throw new Exception("DN can not be space character.");
        }

        String ldn = null;
        try {
            Name slashName = new CompositeName(slash_dn);
            String fsName = slashName.get(0); // name
            String newRDN = getNamingAttrName(objectClass) + "=" + Rdn.escapeValue(fsName);

            String pSlash = slashName.getSuffix(1).toString(); //parents
            NamingConvention nc = new NamingConvention(pSlash);

            String pDN = pSlash.length() > 0 ? nc.toLDAPDN(lc, null) : ""; //ou=sales,o=example
            ldn = newRDN;
            if (pDN.trim().length() > 0)
                ldn += "," + pDN;
        } catch (Exception e) {
            throw e;
        }

        return ldn;
    }

}
