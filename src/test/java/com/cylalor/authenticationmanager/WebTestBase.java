/*
 * Base for the web tests: loads the application's Spring contexts and builds a MockMvc with the
 * security filters, then wipes stored applications, rules and logged users before each test. Its
 * helpers log in to the console as admin, register applications with a point threshold and set
 * each authentication method's score. Static helpers build AuthnRequest and LogoutRequest messages
 * in either binding and load the signing certificate, so tests that don't need Spring can use them
 * too.
 */
package com.cylalor.authenticationmanager;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.cylalor.authenticationmanager.domain.Application;
import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.domain.Rule;
import com.cylalor.authenticationmanager.loggedusers.LoggedUserList;
import com.cylalor.authenticationmanager.service.ApplicationService;
import com.cylalor.authenticationmanager.service.AuthenticationMethodService;
import com.cylalor.authenticationmanager.service.RuleService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.Filter;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockAsyncContext;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.RequestContextFilter;

/**
 * Runs the application as web.xml joins it: the root and servlet contexts from the same Spring
 * XML, with the request context and Spring Security's filter chain in front of the dispatcher.
 * Each test starts with no applications, no rules and nobody logged in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        // The first context is the parent and the second its child, so servlet beans can see root
        // beans but not the other way round.
        @ContextConfiguration("file:src/main/webapp/WEB-INF/spring/root-context.xml"),
        @ContextConfiguration("file:src/main/webapp/WEB-INF/spring/servlet-context.xml")})
public abstract class WebTestBase {

    @Autowired
    protected WebApplicationContext context;
    @Autowired
    protected ApplicationService applicationService;
    @Autowired
    protected RuleService ruleService;
    @Autowired
    protected AuthenticationMethodService authenticationMethodService;
    // The one logged-user list shared by the controllers, so tests can read and reset what they
    // record.
    @Autowired
    protected LoggedUserList loggedUserList;

    protected MockMvc mvc;

    @Before
    public void setUpWebApplication() {
        // The request context filter is added before the security chain, so request attributes are
        // bound before any security filter runs.
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(new RequestContextFilter(), context.getBean("springSecurityFilterChain", Filter.class))
                // Spring Security 3.2 wraps every request's AsyncContext, which MockMvc only accepts
                // when the mock request has one of its own.
                .defaultRequest(get("/").with(request -> {
                    request.setAsyncContext(new MockAsyncContext(request, null));
                    return request;
                }))
                .build();
        // Stored data outlives a single test, so every application and rule is deleted here;
        // otherwise points or rules set by one test would change the pages another test gets.
        for (Application application : applicationService.getAll()) {
            applicationService.delete(application.getId());
        }
        for (Rule rule : ruleService.getAll()) {
            ruleService.delete(rule.getId());
        }
        // Clears users recorded by earlier tests' sign-ons.
        loggedUserList.reset();
    }

    /** A session signed in to the administration console as the stand-in's admin. */
    protected MockHttpSession admin() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Console login needs a username, password and one-time code; the expected redirect to
        // /applications is what shows it succeeded, and the returned session carries that login.
        mvc.perform(post("/j_spring_security_check").session(session).param("j_username", "admin")
                .param("j_password", "admin123").param("otc", "1234"))
                .andExpect(redirectedUrl("/applications"));
        return session;
    }

    // The name is the text after the last colon, for example "urn:test:mail" gives "mail"; a urn
    // with no colon is used whole, since lastIndexOf returns -1.
    protected Application application(String urn, int points) {
        Application application = new Application();
        application.setName(urn.substring(urn.lastIndexOf(':') + 1));
        application.setUrn(urn);
        application.setPoints(points);
        applicationService.saveOrUpdate(application);
        return application;
    }

    /** Gives each built-in method (created if missing) its score: Turing, password, soft token. */
    protected void methodScores(int turing, int usernamePassword, int softToken) throws Exception {
        // The methods page is requested before getAll, so whatever that request does to the stored
        // methods is in place when the scores are set.
        mvc.perform(get("/authenticationMethods").session(admin()));
        for (AuthenticationMethod method : authenticationMethodService.getAll()) {
            String type = method.getTypeAuthentication();
            // Any type other than TURING and USERNAME_PASSWORD gets the soft-token score.
            method.setScoreWhenValid(type.equals("TURING") ? turing
                    : type.equals("USERNAME_PASSWORD") ? usernamePassword : softToken);
            authenticationMethodService.saveOrUpdate(method);
        }
    }

    /** A SAML message as a service provider sends it: base64, and raw DEFLATE first for redirect. */
    protected static String samlMessage(String xml, boolean redirect) throws Exception {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        if (redirect) {
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            // nowrap set to true gives raw DEFLATE with no zlib header or checksum, the form the
            // redirect binding uses.
            try (DeflaterOutputStream out = new DeflaterOutputStream(deflated,
                    new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
                out.write(bytes);
            }
            // The bytes are read only after the stream is closed, because closing finishes the
            // deflater and writes its last block.
            bytes = deflated.toByteArray();
        }
        return Base64.encodeBase64String(bytes);
    }

    protected static String authnRequest(String issuer, boolean redirect) throws Exception {
        // The request ID and issue instant are fixed; the consumer URL is the one the sign-on
        // tests expect as the recipient.
        return samlMessage("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_r1\" Version=\"2.0\""
                + " IssueInstant=\"2026-01-01T00:00:00Z\" AssertionConsumerServiceURL=\"http://sp.test/acs\">"
                + "<saml:Issuer>" + issuer + "</saml:Issuer></samlp:AuthnRequest>", redirect);
    }

    /** The identity provider's signing certificate; any certificate serves as a client's too. */
    protected static X509Certificate certificate() throws Exception {
        try (InputStream in = new FileInputStream("src/main/webapp/keys/pinsafe/ssl/dsacert.pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    protected static String logoutRequest(String issuer) throws Exception {
        // Logout requests are always built for POST (not deflated) and name alice's email address
        // as the user.
        return samlMessage("<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_l1\" Version=\"2.0\""
                + " IssueInstant=\"2026-01-01T00:00:00Z\"><saml:Issuer>" + issuer + "</saml:Issuer>"
                + "<saml:NameID>alice@example.com</saml:NameID></samlp:LogoutRequest>", false);
    }
}
