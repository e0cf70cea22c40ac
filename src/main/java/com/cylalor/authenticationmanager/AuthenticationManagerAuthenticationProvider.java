/*
 * Spring Security provider for the administration logon. It takes the username and password from
 * the submitted token and an "otc" parameter from the current request, checks all three through
 * the connector, and then checks that the user belongs to the configured administration group.
 * Only when both checks pass does it return a new token carrying the single ROLE_ADMIN_USER
 * authority and the original details. Any other outcome returns null. The request and session are
 * injected through setters and read on every call, and the username is written to the session
 * before any check runs.
 */
package com.cylalor.authenticationmanager;

import com.cylalor.authenticationmanager.utility.SwivelCoreConnector;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationManagerAuthenticationProvider implements
        AuthenticationProvider {

    /**
     * Authority granted to every account that passes both the credential check and the group
     * check; it is the only authority the returned token ever holds.
     */
    static final String ROLE_ADMIN_USER = "ROLE_ADMIN_USER";

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationManagerAuthenticationProvider.class);

    /**
     * Read on each authenticate call for the one-time code, which the incoming token does not
     * carry.
     */
    private HttpServletRequest request;

    private HttpSession session;

    private SwivelCoreConnector swivelCoreConnector;

    /**
     * Name of the group the user must belong to, after the password and code are accepted, for the
     * logon to succeed.
     */
    private String administrationGroup;

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Autowired
    public void setSession(HttpSession session) {
        this.session = session;
    }

    /**
     * The text after the colon is the default, used when no administrationGroup property is
     * defined.
     */
    @Value("${administrationGroup:PINsafeAdministrators}")
    public void setAdministrationGroup(String administrationGroup) {
        this.administrationGroup = administrationGroup;
    }

    @Autowired
    public void setSwivelCoreConnector(SwivelCoreConnector swivelCoreConnector) {
        this.swivelCoreConnector = swivelCoreConnector;
    }

    @Override
    public Authentication authenticate(Authentication authentication)
            throws AuthenticationException {
        String username = authentication.getName();
        String password = authentication.getCredentials().toString();
        // The one-time code comes straight from the request parameter "otc"; if the parameter is
        // absent this is null and is still passed to the connector.
        String otc = request.getParameter("otc");

        // Stored before the credentials are checked, so the session holds the attempted username
        // even after a failed logon.
        session.setAttribute("username", username);
        LOGGER.info("Attempted administration logon by username:" + username);
        if (swivelCoreConnector.isLogged(username, password, otc)) {
            // Group membership is only queried once isLogged has accepted the username, password
            // and code.
            if (swivelCoreConnector.isMemberOfGroup(username, administrationGroup)) {
                List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
                grantedAuthorities.add(new GrantedAuthorityImpl(ROLE_ADMIN_USER));
                UsernamePasswordAuthenticationToken authenticationToken = new
                        UsernamePasswordAuthenticationToken(username, password, grantedAuthorities);
                // Copies the details of the incoming token, so the new token keeps whatever
                // request details the filter attached.
                authenticationToken.setDetails(authentication.getDetails());
                LOGGER.info("Successful login");
                return authenticationToken;
            } else
                LOGGER.info("Suceeding in login but not member of administration group");
        }
        // Reached both when the credentials are rejected and when a valid user is outside the
        // administration group.
        LOGGER.info("Failed login");
        // Under the AuthenticationProvider contract, null means this provider gives no decision
        // for the token; it does not throw.
        return null;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Claims only UsernamePasswordAuthenticationToken and its subclasses; other token types
        // are left to other providers.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
