/*
 * Drives the identity provider end to end through MockMvc, from a service provider's AuthnRequest
 * to the signed response, the logged-user list and logout. The signOn helper walks the usual three
 * steps in one session: the SAML endpoint, the username page, then the password login. Later tests
 * reuse its session to check what the server keeps between requests. Scores set before each test
 * decide which method page a user is sent to, so the views each test expects depend on the numbers
 * in methodsAndApplication and the points given to each application.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.cylalor.authenticationmanager.loggedusers.LoggedUser;
import com.cylalor.authenticationmanager.utility.SessionListener;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.hamcrest.CoreMatchers;
import org.junit.Before;
import org.junit.Test;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureValidator;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.w3c.dom.Element;

/** The identity provider: sign-on by both bindings, refusals, Turing refresh, logout, metadata. */
public class SignOnTest extends WebTestBase {

    /**
     * The part after the last colon becomes the application's name, so these register as "wiki"
     * and "mail".
     */
    private static final String WIKI = "urn:test:wiki";
    private static final String MAIL = "urn:test:mail";

    /**
     * Turing scores 40, username and password 20, soft token 60; the wiki needs 20, so username
     * and password is enough for it and signOn expects that method's page.
     */
    @Before
    public void methodsAndApplication() throws Exception {
        methodScores(40, 20, 60);
        application(WIKI, 20);
    }

    /**
     * The model's TypeSAMLRequest must echo the HTTP method used, because the later steps pass it
     * back to say whether the request is deflated (GET) or plain base64 (POST).
     */
    private MvcResult signOn(MockHttpSession session, String issuer, boolean redirect) throws Exception {
        String samlRequest = authnRequest(issuer, redirect);
        String method = redirect ? "GET" : "POST";
        mvc.perform(request(HttpMethod.valueOf(method), "/saml20endpoint").session(session)
                .param("SAMLRequest", samlRequest).param("RelayState", "state-1"))
                .andExpect(view().name("userNamePage")).andExpect(model().attribute("TypeSAMLRequest", method));
        // The SAMLRequest is resent at every step with the same session, so each controller reads
        // the issuer from it again.
        mvc.perform(post("/usernameSubmission").session(session).param("SAMLRequest", samlRequest)
                .param("TypeSAMLRequest", method).param("username", "alice"))
                .andExpect(view().name("userNameAndPasswordPage"));
        // The recipient URL comes from the request's AssertionConsumerServiceURL, and the
        // RelayState sent at the first step must come back unchanged.
        return mvc.perform(post("/authlogin/USERNAME_PASSWORD").session(session).param("SAMLRequest", samlRequest)
                .param("RelayState", "state-1").param("username", "alice").param("password", "alice123"))
                .andExpect(view().name("identityProvider"))
                .andExpect(model().attribute("recipientURL", "http://sp.test/acs"))
                .andExpect(model().attribute("RelayState", "state-1")).andReturn();
    }

    @Test
    public void signOnByPostEndsInASignedResponseForTheUsersEmail() throws Exception {
        String samlResponse = (String) signOn(new MockHttpSession(), WIKI, false).getModelAndView().getModel().get("samlResponse");

        // OpenSAML must be bootstrapped before its unmarshaller factory has unmarshallers to hand
        // out.
        DefaultBootstrap.bootstrap();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed, since OpenSAML picks an unmarshaller by the element's
        // namespace and local name.
        factory.setNamespaceAware(true);
        Element element = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(Base64.decodeBase64(samlResponse))).getDocumentElement();
        Response response = (Response) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
        BasicX509Credential credential = new BasicX509Credential();
        credential.setEntityCertificate(certificate());
        // validate throws when the signature doesn't match the certificate, which fails the test;
        // there is no boolean to assert.
        new SignatureValidator(credential).validate(response.getSignature());

        Assertion assertion = response.getAssertions().get(0);
        assertEquals("alice@example.com", assertion.getSubject().getNameID().getValue());
        assertEquals(WIKI, assertion.getConditions().getAudienceRestrictions().get(0).getAudiences().get(0).getAudienceURI());
    }

    @Test
    public void signOnByRedirectEndsInAResponse() throws Exception {
        assertTrue(signOn(new MockHttpSession(), WIKI, true).getModelAndView().getModel().containsKey("samlResponse"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorOnTheSamePage() throws Exception {
        // No username step comes first here, and a fresh session is used; the error text is looked
        // up from the same message source with no arguments and no locale.
        mvc.perform(post("/authlogin/USERNAME_PASSWORD").session(new MockHttpSession())
                .param("SAMLRequest", authnRequest(WIKI, false)).param("username", "alice").param("password", "wrong"))
                .andExpect(view().name("userNameAndPasswordPage"))
                .andExpect(model().attribute("error", context.getMessage("auth.errormessage", null, null)));
    }

    @Test
    public void anUnknownApplicationOrAnUnreachableScoreHasNoAccessAndNoRequestIsAnError() throws Exception {
        // 61 points is one more than the highest method score (60), so no method can reach it; the
        // unknown issuer is refused because it was never registered.
        application(MAIL, 61);
        for (String issuer : new String[] {"urn:test:unknown", MAIL}) {
            mvc.perform(post("/usernameSubmission").param("SAMLRequest", authnRequest(issuer, false))
                    .param("TypeSAMLRequest", "POST").param("username", "alice"))
                    .andExpect(view().name("noallowtoaccess"));
        }
        // The password step refuses the unreachable application too, even with the right password.
        mvc.perform(post("/authlogin/USERNAME_PASSWORD").session(new MockHttpSession()).param("SAMLRequest", authnRequest(MAIL, false))
                .param("username", "alice").param("password", "alice123"))
                .andExpect(view().name("noallowtoaccess"));
        // A GET with no SAMLRequest at all ends on the SAML error page.
        mvc.perform(get("/saml20endpoint")).andExpect(view().name("errorsaml"));
    }

    @Test
    public void theLowestMethodThatIsEnoughIsAskedForAndItsImageRefreshes() throws Exception {
        // For 30 points, Turing (40) and soft token (60) are both enough, while username and
        // password (20) are not; the lowest sufficient one, Turing, is the page expected.
        application(MAIL, 30);
        String samlRequest = authnRequest(MAIL, false);
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/usernameSubmission").session(session).param("SAMLRequest", samlRequest)
                .param("TypeSAMLRequest", "POST").param("username", "alice"))
                .andExpect(view().name("turingPage")).andExpect(model().attribute("typeAuthentication", "TURING"));
        // The image refresh needs no session; the image source names the user in its query.
        mvc.perform(post("/refreshImageTuring").param("SAMLRequest", samlRequest).param("username", "alice"))
                .andExpect(view().name("turingPage"))
                .andExpect(model().attribute("imagesrc", CoreMatchers.containsString("SCImage?username=alice")));
        // The Turing login takes the password and a one-time code together.
        mvc.perform(post("/authlogin/TURING").session(session).param("SAMLRequest", samlRequest)
                .param("username", "alice").param("password", "alice123").param("otc", "5678"))
                .andExpect(view().name("identityProvider"));
    }

    @Test
    public void aSignedInUserIsListedUntilTheSessionEnds() throws Exception {
        MockHttpSession session = new MockHttpSession();
        signOn(session, WIKI, false);
        // The user list is read from the console's model as an admin, not from the bean, so this
        // also checks what the page shows.
        List<?> users = (List<?>) mvc.perform(get("/viewUsers").session(admin())).andReturn()
                .getModelAndView().getModel().get("loggeduserList");
        LoggedUser alice = (LoggedUser) users.get(0);
        assertEquals(1, users.size());
        assertEquals("alice@example.com", alice.getFederatedId());
        // The application names hold the short name derived from the urn, not the urn.
        assertEquals(Collections.singleton("wiki"), alice.getApplicationNames());

        // Ending the session through the listener is enough to drop the user from the shared list.
        new SessionListener().sessionDestroyed(new HttpSessionEvent(session));
        assertTrue(loggedUserList.getList().isEmpty());
    }

    @Test
    public void singleLogoutDropsTheApplicationThenTheUser() throws Exception {
        application(MAIL, 20);
        MockHttpSession session = new MockHttpSession();
        signOn(session, WIKI, false);
        // In the same session the mail application needs no new login: the password method already
        // used scores 20, which meets its 20 points, so the response page comes straight away.
        mvc.perform(post("/usernameSubmission").session(session).param("SAMLRequest", authnRequest(MAIL, false))
                .param("TypeSAMLRequest", "POST").param("username", "alice"))
                .andExpect(view().name("identityProvider"));

        mvc.perform(post("/singlelogout").session(session).param("SAMLRequest", logoutRequest(WIKI)))
                .andExpect(view().name("singlelogoutpage"));
        // Logging out of one application keeps the user listed for the others.
        assertEquals(Collections.singleton("mail"), loggedUserList.getLoggedUserByUsername("alice").getApplicationNames());
        mvc.perform(post("/singlelogout").session(session).param("SAMLRequest", logoutRequest(MAIL)));
        assertNull(loggedUserList.getLoggedUserByUsername("alice"));

        signOn(session, WIKI, false);
        // A GET with no logout request drops the user whatever applications remain.
        mvc.perform(get("/singlelogout").session(session)).andExpect(view().name("singlelogoutpage"));
        assertNull(loggedUserList.getLoggedUserByUsername("alice"));
    }

    @Test
    public void theMetadataNamesTheCertificateAndTheEndpoints() throws Exception {
        // Endpoint locations use localhost, the host MockMvc gives its requests by default.
        mvc.perform(get("/metadata"))
                .andExpect(content().string(CoreMatchers.allOf(CoreMatchers.containsString("entityID=\"SAML_SP\""),
                        CoreMatchers.containsString("<ds:X509Certificate>"),
                        CoreMatchers.containsString("Location=\"http://localhost/saml20endpoint\""),
                        CoreMatchers.containsString("Location=\"http://localhost/singlelogout\""))));
    }
}
