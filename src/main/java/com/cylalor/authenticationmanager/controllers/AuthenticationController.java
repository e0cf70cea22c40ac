/*
 * Drives the SAML identity-provider logon. /saml20endpoint captures the SAMLRequest, RelayState
 * and HTTP method and shows the username page. /usernameSubmission finds the target application
 * from the request's Issuer and adds the rule score to the best method score to see whether the
 * application is reachable at all. It then either reuses a session user whose score is high enough
 * or shows the cheapest method that covers the remaining points. /authlogin/{type} checks the
 * submitted method, re-checks the score, stores a LoggedUser in the session and generates the SAML
 * response. /singlelogout removes the user per application or entirely. The session attributes
 * "userInfo" and "TypeSAMLRequest" carry state between these requests.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.Application;
import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.loggedusers.LoggedUser;
import com.cylalor.authenticationmanager.loggedusers.LoggedUserList;
import com.cylalor.authenticationmanager.service.ApplicationService;
import com.cylalor.authenticationmanager.service.ApplyRulesService;
import com.cylalor.authenticationmanager.service.AuthenticationMethodService;
import com.cylalor.authenticationmanager.utility.idp.Util;
import com.cylalor.authenticationmanager.utility.idp.saml.SamlUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handles requests received by the Identity Provider Portal
 */

@Controller
public class AuthenticationController {

    protected static Logger LOGGER = LoggerFactory.getLogger(AuthenticationController.class);
    /**
     * Session key for the LoggedUser that is stored after a successful logon and reused by later
     * SAML requests and by single logout.
     */
    private static final String ATTRIBUTE_USER_INFO = "userInfo";
    private static final String ATTRIBUTE_TYPE_AUTHENTICATION = "typeAuthentication";
    private static final String ATTRIBUTE_USERNAME = "username";
    /**
     * Key for the HTTP method ("GET" or "POST") that the SAMLRequest first arrived with; it is
     * passed to every Issuer extraction and to response generation.
     */
    private static final String ATTRIBUTE_TYPE_SAML_REQUEST = "TypeSAMLRequest";
    private static final String ATTRIBUTE_RELAY_STATE = "RelayState";
    private static final String ATTRIBUTE_SAML_REQUEST = "SAMLRequest";
    private static final String IDENTITY_PROVIDER = "identityProvider";

    @Autowired
    private SamlUtil samlUtil;

    @Autowired
    private ApplyRulesService applyRulesService;

    @Autowired
    private ApplicationService applicationService;

    @Autowired
    private AuthenticationMethodService authenticationMethodService;

    @Autowired
    private LoggedUserList loggedUserList;

    @Autowired
    private ServletContext servletContext; // This variable is to get the
    // servletContext.

    @Autowired
    private MessageSource messageSource; // Source of localized messages

    /**
     * Fallback HTTP method used by resolveTypeSAMLRequest when the session has no stored value. It
     * is set only through setTypeSAMLRequest and, as a field of a singleton controller, is shared
     * by all requests.
     */
    private String typeSAMLRequest;

    //It handles the SAML2 request and then it sends the user to put the username
    @RequestMapping(value = "/saml20endpoint", method = {RequestMethod.POST, RequestMethod.GET})
    public String samlIdpEndPoint(ModelMap model,
                                  HttpServletRequest request, HttpServletResponse response,
                                  HttpSession session) throws DataFormatException, IOException {

        LOGGER.debug("SAML2 Endpoint received request");

        String samlRequest = request.getParameter(ATTRIBUTE_SAML_REQUEST);
        String relayState = request.getParameter(ATTRIBUTE_RELAY_STATE);
        // This local value shadows the field; it is the HTTP method of this request.
        String typeSAMLRequest = request.getMethod();


        // Added before the null check, so the error view receives the same attributes as the
        // username page.
        model.addAttribute(ATTRIBUTE_SAML_REQUEST, samlRequest);
        model.addAttribute(ATTRIBUTE_RELAY_STATE, relayState);
        model.addAttribute(ATTRIBUTE_TYPE_SAML_REQUEST, typeSAMLRequest);

        // Without a SAMLRequest there is no issuer to serve, so the flow stops here.
        if (null == samlRequest) {

            LOGGER.debug("No SAML request found in HttpServletRequest, returning error page");
            return "errorsaml";

        } else {

            return "userNamePage";
        }
    }

    //It handles the user submission and shows the related authentication page if the user meets the score required
    @RequestMapping(value = "/usernameSubmission", method = RequestMethod.POST)
    public String usernameSubmission(ModelMap model,
                                     HttpServletRequest request, HttpServletResponse response,
                                     HttpSession session) throws DataFormatException, IOException {

        List<AuthenticationMethod> authMethodList = authenticationMethodService.getAll();

        String samlRequest = request.getParameter(ATTRIBUTE_SAML_REQUEST);
        String relayState = request.getParameter(ATTRIBUTE_RELAY_STATE);
        String username = request.getParameter(ATTRIBUTE_USERNAME);
        String typeSAMLRequest = request.getParameter(ATTRIBUTE_TYPE_SAML_REQUEST);
        // The method arrives as a form parameter at this step and is kept in the session so that
        // /authlogin can recover it.
        session.setAttribute(ATTRIBUTE_TYPE_SAML_REQUEST, typeSAMLRequest);

        LOGGER.info("Received username submission from: " + username);

        // Getting application by searching in the database the issuer of the SAMLRequest sent in the request
        Application applicationToAccess = applicationService.getByURN(Util.extractParamFromSAMLString(
                samlRequest, "Issuer", typeSAMLRequest));


        // Score contributed by the rules, independent of any authentication method.
        int scoreFromAppliedRules = applyRulesService.applyRulesAndGetScore();
        // Best score this user could reach. For example, rules worth 20 plus a best method worth
        // 50 give 70, and an application needing 80 ends at noallowtoaccess.
        int rulesPlusAuthMethodPoints = getPointsOfHighestScoringAuthenticationMethod(authMethodList) + scoreFromAppliedRules;

        // The null check comes before getPoints, so an unknown issuer never reaches that call. An
        // empty method list is rejected outright even though the best score would then be 0.
        if (authMethodList.isEmpty() || null == applicationToAccess
                || rulesPlusAuthMethodPoints < applicationToAccess.getPoints()) {

            LOGGER.debug("At this time impossible for user to score high enough to reach application, returning error page");
            return "noallowtoaccess";

        } else {

            // Checking whether the user is already logged in with enough points
            LoggedUser userLogged = (LoggedUser) session
                    .getAttribute(ATTRIBUTE_USER_INFO);

            // The stored user is reused only when the score saved at its earlier logon meets this
            // application's threshold; the rules are not re-added to that score.
            LoggedUser userLoggedAndEnoughPoints =
                    (null != userLogged && userLogged.getScore() >= applicationToAccess
                            .getPoints()) ? userLogged : null;

            // Stays empty unless a session user is reused; the authentication-page branch does not
            // use it.
            String federatedId = "";
            if (userLoggedAndEnoughPoints != null) {
                federatedId = userLoggedAndEnoughPoints.getFederatedId();
                username = userLoggedAndEnoughPoints.getUsername();
            }

            // Points still required after applying the rules
            int pointsRequired = applicationToAccess.getPoints() - scoreFromAppliedRules;

            // Picks the cheapest method that still covers the remaining points. For example,
            // needing 60 with methods worth 30, 60 and 90 chooses 60. The reachability check above
            // means the best method is at least pointsRequired, so a non-empty list always yields
            // a match here.
            AuthenticationMethod lowestScoringAuthenticationMethodThatUserCanLogonWith =
                    getLowestScoringAuthenticationMethodToGetScoreRequired(pointsRequired, authMethodList);

            // The request is handed to the method before its view parameters are built in
            // updateParamsAndReturnAuthView.
            lowestScoringAuthenticationMethodThatUserCanLogonWith.setRequest(request);

            // A stored user with enough points skips the authentication page, and the response is
            // generated straight away with the saved username and federated id.
            if (null != userLoggedAndEnoughPoints) {

                // Generating SAML2 Response
                addSessionLoggedUserAndGenerateResponse(session, (int) userLogged
                                .getScore(), model, request, response, federatedId,
                        username, samlRequest, applicationToAccess, typeSAMLRequest
                );

                LOGGER.info("Authentication sucessful, returning to service provider");
                return IDENTITY_PROVIDER;

            } else {
                // If user not logged or logged but does not have enough points.
                return updateParamsAndReturnAuthView(model, lowestScoringAuthenticationMethodThatUserCanLogonWith,
                        username, samlRequest, relayState);
            }
        }
    }

    /**
     * Sets the shared fallback read by resolveTypeSAMLRequest.
     */
    public void setTypeSAMLRequest(String type) {
        typeSAMLRequest = type;
    }

    //It handles the request sent after submitting the authentication page
    @RequestMapping(value = "/authlogin/{typeAuthentication}", method = RequestMethod.POST)
    public String authLogin(ModelMap model,
                            @PathVariable String typeAuthentication, HttpServletRequest request,
                            HttpServletResponse response, HttpSession session)
            throws DataFormatException, IOException {

        List<AuthenticationMethod> authMethodList = authenticationMethodService.getAll();

        String username = request.getParameter(ATTRIBUTE_USERNAME);
        String samlRequest = request.getParameter(ATTRIBUTE_SAML_REQUEST);
        String relayState = request.getParameter(ATTRIBUTE_RELAY_STATE);
        // Taken from the session stored at the username step rather than from this request's
        // method, which is always POST here.
        String typeSAMLRequest = resolveTypeSAMLRequest(session);

        LOGGER.debug("Received authentication page submission from: " + username);
        Application applicationToAccess = applicationService.getByURN(Util
                .extractParamFromSAMLString(samlRequest,
                        "Issuer",
                        typeSAMLRequest));

        // Choosing the authentication method submitted
        AuthenticationMethod authenticationMethod = getAuthenticationMethodByType(
                typeAuthentication, authMethodList
        );

        // isLogged takes no arguments, so the request must be set first for the method to see the
        // submitted fields.
        authenticationMethod.setRequest(request);

        // The submitted type selects the method, and that method alone decides whether the
        // credentials are valid.
        boolean isLogged = authenticationMethod.isLogged();

        if (isLogged) {

            // Points from the rules plus the chosen authentication method
            int rulesPlusAuthMethodLogged = getPointsRulesPlusAuthenticationMethodChoosen(authenticationMethod);
            // The rules are applied again here instead of reusing the earlier score. For example,
            // rules 20 plus method 60 give 80, which passes for an application needing 80 because
            // the comparison is strict.
            if (rulesPlusAuthMethodLogged < applicationToAccess.getPoints()) {
                LOGGER.info("Score too low for the application, username: " + username);
                return "noallowtoaccess";
            }

            // Generating SAML2 Response
            addSessionLoggedUserAndGenerateResponse(session, rulesPlusAuthMethodLogged, model, request,
                    response, authenticationMethod.getFederatedID(username),
                    username, samlRequest, applicationToAccess, typeSAMLRequest
            );

            LOGGER.info("Authentication sucessful for username: " + username + ", returning to service provider");
            return IDENTITY_PROVIDER;

        } else {

            // The message is looked up with no arguments and no locale, and "Invalid User" is used
            // when the key is missing.
            model.addAttribute("error", messageSource.getMessage(
                            "auth.errormessage", null, "Invalid User", null
                    )
            );

            LOGGER.info("Authentication failed for username: " + username);
            // On failure the same method's page is shown again, with the error added to the model.
            return updateParamsAndReturnAuthView(model, authenticationMethod, username, samlRequest, relayState);
        }
    }

    private String resolveTypeSAMLRequest(HttpSession session) {
        Object type = session.getAttribute(ATTRIBUTE_TYPE_SAML_REQUEST);
        // A String in the session wins; otherwise the controller-wide field is returned, which is
        // null until the setter has been called.
        return type instanceof String ? (String) type : typeSAMLRequest;
    }

    /**
     * Linear search that returns the first method whose type equals the given string, or null when
     * none matches.
     */
    public AuthenticationMethod getAuthenticationMethodByType(
            String typeAuthentication, List<AuthenticationMethod> authMethodList
    ) {

        for (AuthenticationMethod authenticationMethod : authMethodList) {
            if (authenticationMethod.getTypeAuthentication().equals(typeAuthentication)) {
                return authenticationMethod;
            }
        }

        return null;
    }

    /**
     * Returns the method with the smallest getScoreWhenValid that is at least scoreRequired. Ties
     * keep the earliest in the list because the comparison is strict. Returns null when no method
     * qualifies or the list is empty.
     */
    public AuthenticationMethod getLowestScoringAuthenticationMethodToGetScoreRequired(
            int scoreRequired, List<AuthenticationMethod> authMethodList
    ) {

        AuthenticationMethod lowestScoringAuthenticationMethodForScoreRequired = null;

        for (AuthenticationMethod authenticationMethod : authMethodList) {
            if (authenticationMethod.getScoreWhenValid() >= scoreRequired
                    && (lowestScoringAuthenticationMethodForScoreRequired == null
                    || authenticationMethod.getScoreWhenValid()
                    < lowestScoringAuthenticationMethodForScoreRequired.getScoreWhenValid())) {
                lowestScoringAuthenticationMethodForScoreRequired =
                        authenticationMethod;
            }
        }

        return lowestScoringAuthenticationMethodForScoreRequired;
    }

    // This method create a session variable with the logged user and generates
    // the SAML2 response
    private void addSessionLoggedUserAndGenerateResponse(HttpSession session,
                                                         int points, ModelMap model, HttpServletRequest request,
                                                         HttpServletResponse response, String federatedId,
                                                         String username, String samlRequest,
                                                         Application applicationToAccess, String typeSAMLRequest
    )
            throws DataFormatException, IOException {
        // Here adding the user in the session in case that this
        // user won't have to log in the next logons
        LoggedUser loggedUser = new LoggedUser();
        loggedUser.setUsername(username);
        loggedUser.setScore(points);
        loggedUser.setFederatedId(federatedId);
        // The session entry is written even when samlRequest is null. The logged-user list entry
        // and the SAML response are produced only when a SAMLRequest is present.
        session.setAttribute(ATTRIBUTE_USER_INFO, loggedUser); // Adding user to
        // the session.

        if (samlRequest != null) {

            // Adding the user to the logged user list for supporting SLO
            loggedUserList.add(username, points,
                    applicationToAccess.getName(), request.getRemoteAddr(), federatedId
            );

            // Generating SAML2 Response
            samlUtil.generateResponse(model, samlRequest,
                    request.getParameter(ATTRIBUTE_RELAY_STATE), username,
                    response, applicationToAccess.getUrn(), servletContext,
                    federatedId, typeSAMLRequest
            );
        }
    }

    /**
     * Maximum getScoreWhenValid across the list, starting from 0, so an empty list or a list of
     * non-positive scores yields 0.
     */
    public int getPointsOfHighestScoringAuthenticationMethod(List<AuthenticationMethod> authMethodList) {
        int highestScoreFromAuthenticationMethod = 0;
        if (!authMethodList.isEmpty()) {
            for (AuthenticationMethod authenticationMethod : authMethodList) {
                if (authenticationMethod.getScoreWhenValid() > highestScoreFromAuthenticationMethod) {
                    highestScoreFromAuthenticationMethod = authenticationMethod.getScoreWhenValid();
                }
            }
        }
        return highestScoreFromAuthenticationMethod;
    }


    /**
     * Runs the rules again on every call and adds the chosen method's score; no earlier result is
     * cached.
     */
    private int getPointsRulesPlusAuthenticationMethodChoosen(
            AuthenticationMethod authMethod) {

        // Apply rules and get points
        int rulesPoints = applyRulesService.applyRulesAndGetScore();
        // Add points of the Authentication method selected
        int totalPoints = rulesPoints + authMethod.getScoreWhenValid();

        return totalPoints;
    }

    @RequestMapping(value = "/refreshImageTuring", method = RequestMethod.POST)
    public String refreshImageTuring(ModelMap model, HttpServletRequest request) {

        // The list is fetched fresh on each call, and the method at index 0 is used whatever its
        // type.
        List<AuthenticationMethod> authMethodList = authenticationMethodService.getAll();

        if (authMethodList.isEmpty()) {
            return "noallowtoaccess";
        } else {
            String samlRequest = request.getParameter(ATTRIBUTE_SAML_REQUEST);
            String username = request.getParameter(ATTRIBUTE_USERNAME);
            String relayState = request.getParameter(ATTRIBUTE_RELAY_STATE);
            // Re-renders the authentication page with the first configured method, so its view
            // parameters are rebuilt from this request.
            authMethodList.get(0).setRequest(request);
            return updateParamsAndReturnAuthView(model, authMethodList.get(0), username, samlRequest, relayState);
        }
    }

    /**
     * Fills the keys the authentication pages expect and returns the method's own view name.
     */
    private String updateParamsAndReturnAuthView(ModelMap model, AuthenticationMethod authenticationMethod,
                                                 String username, String samlRequest, String relayState) {

        model.addAttribute(ATTRIBUTE_USERNAME, username);
        model.addAttribute(ATTRIBUTE_SAML_REQUEST, samlRequest);
        model.addAttribute(ATTRIBUTE_RELAY_STATE, relayState);
        model.addAttribute(ATTRIBUTE_TYPE_AUTHENTICATION, authenticationMethod.getTypeAuthentication());
        // Added last, so any same-named entries from the method replace the values set just above.
        model.addAllAttributes(authenticationMethod.updateDataAndgetParametersToAddInModel());

        LOGGER.debug("User is been directed to authentication page: " + authenticationMethod.getDescription());
        return authenticationMethod.getView();
    }

    @RequestMapping(value = "/singlelogout", method = { RequestMethod.POST, RequestMethod.GET })
    public String slo(ModelMap model, @RequestParam(value = ATTRIBUTE_SAML_REQUEST, required = false) String SAMLRequest,
                      HttpSession session, HttpServletRequest request)
            throws DataFormatException, IOException {

        // Null when nobody has logged on in this session; every branch below checks this before
        // using it.
        LoggedUser loggedUser = (LoggedUser) session
                .getAttribute(ATTRIBUTE_USER_INFO);

        // In this case the service provider could have sent the SAML
        // LogoutRequest in order to
        // ask the IdP to logout the user provided in the session
        String urn = Util.extractParamFromSAMLString(SAMLRequest,
                "Issuer", request.getMethod());

        // The issuer of the logout request selects the application; with no SAMLRequest the lookup
        // is not expected to find one, and the full-logout branch runs instead.
        Application app = applicationService.getByURN(urn);

        LoggedUser userRemoved = null;

        // With both an application and a user, only that application is dropped, and the session
        // entry is cleared only when the list reports the user has no applications left.
        if (null != app && null != loggedUser) {

            // If the AP is found the related user and ap will be removed.
            userRemoved = loggedUserList.
                    removeAppAndUserIfNoMoreApp(loggedUser.getUsername(), app.getName());

            // If after removing user, the user list of APs is empty, user is removed too
            // as non is needed to be logged in anymore.
            if (null != userRemoved) {
                session.removeAttribute(ATTRIBUTE_USER_INFO);
            }
        } else if (null != loggedUser) {
            // This means that SLO has not been sent, so to  simulate that
            // all SSO sessions are revoked it is necessary to clean up everything related
            // to this user. In this way all logged users have to provide all
            // back again.
            loggedUserList.removeUser(loggedUser.getUsername());
            // Without a matching application the user is removed from the shared list and from
            // this session, ending every application at once.
            session.removeAttribute(ATTRIBUTE_USER_INFO);
        }
        if (null != loggedUser) {
            LOGGER.info("User logged out: " + loggedUser.getUsername());
        }
        return "singlelogoutpage";
    }

    //It writes the identity provider's metadata and returns it
    @RequestMapping(value = "/metadata", method = RequestMethod.GET, produces = "application/xml")
    @ResponseBody
    public FileSystemResource metadata(HttpServletRequest request) throws Exception {
        // The metadata file is generated on each request and streamed back as XML.
        return new FileSystemResource(samlUtil.generateMetadataFile(request, servletContext));
    }

    //It handles a generic error
    @RequestMapping(value = "/errorsaml", method = RequestMethod.POST)
    public String errorsaml(ModelMap model) throws UnsupportedEncodingException {

        // Only renders the error view; the model is not used.
        return "errorsaml";
    }

    @ExceptionHandler({Exception.class})
    public String exception() {
        // Any exception thrown by a handler in this controller renders the SAML error view instead
        // of propagating.
        return "errorsaml";
    }
}
