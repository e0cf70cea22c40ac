/*
 * Drives the security filter through MockMvc. An administrator's session reaches a protected page
 * and is invalidated by logout, while bad sign-ins and an anonymous request are redirected to the
 * login page.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class AdminSignInTest extends WebTestBase {

    @Test
    public void anAdministratorSignsInAndOut() throws Exception {
        MockHttpSession session = admin();
        mvc.perform(get("/viewUsers").session(session)).andExpect(view().name("viewloggedusers"));
        // The logout URL redirects with ?logout and invalidates the same session that viewed the
        // page.
        mvc.perform(get("/j_spring_security_logout").session(session)).andExpect(redirectedUrl("/login?logout"));
        assertTrue(session.isInvalid());
    }

    @Test
    public void aNonMemberAndAWrongCodeAreRefused() throws Exception {
        // Each row is a username, a password and a one-time code, posted as j_username, j_password
        // and otc; every row must end at /login?error.
        String[][] refused = {{"alice", "alice123", "5678"}, {"admin", "admin123", "0000"}};
        for (String[] user : refused) {
            mvc.perform(post("/j_spring_security_check").param("j_username", user[0])
                    .param("j_password", user[1]).param("otc", user[2]))
                    .andExpect(redirectedUrl("/login?error"));
        }
        // Without a session the request is sent to the login page; the absolute URL carries
        // MockMvc's default host, localhost.
        mvc.perform(get("/applications")).andExpect(redirectedUrl("http://localhost/login"));
    }
}
