/*
 * Stores rules through ruleService and checks the score that ApplyRulesService gives for a request
 * built by hand, one rule type per test: an IP range, two time ranges, group membership and,
 * through a full username submission, a client certificate.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.cylalor.authenticationmanager.domain.CertificateRule;
import com.cylalor.authenticationmanager.domain.GroupMembershipRule;
import com.cylalor.authenticationmanager.domain.IPRangeRule;
import com.cylalor.authenticationmanager.domain.Rule;
import com.cylalor.authenticationmanager.domain.TimeRangeRule;
import com.cylalor.authenticationmanager.service.ApplyRulesService;

import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** The stored rules as ApplyRulesService scores them during a sign-on. */
public class RuleScoringTest extends WebTestBase {

    @Autowired
    private ApplyRulesService applyRulesService;

    /**
     * A new rule already has its parameters in place; values are set by index in parameter order,
     * and the class name serves as the description.
     */
    private void rule(Rule rule, int score, String... values) {
        rule.setDescription(rule.getClass().getSimpleName());
        rule.setScoreWhenValid(score);
        for (int i = 0; i < values.length; i++) {
            rule.getParameters().get(i).setValue(values[i]);
        }
        ruleService.saveOrUpdate(rule);
    }

    /**
     * The service takes no arguments, so the fake request, carrying the client address and a
     * username parameter, is bound to the current thread through RequestContextHolder.
     */
    private int scoreFor(String ip, String username) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr(ip);
        request.addParameter("username", username);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return applyRulesService.applyRulesAndGetScore();
    }

    @Test
    public void anIPRangeRuleScoresOnlyInsideItsRange() {
        rule(new IPRangeRule(), 10, "127.0.0.0/8");
        assertEquals(10, scoreFor("127.0.0.1", "alice"));
        assertEquals(0, scoreFor("10.0.0.1", "alice"));
    }

    @Test
    public void aTimeRangeRuleScoresOnlyStrictlyInsideItsRange() {
        rule(new TimeRangeRule(), 10, "00:00", "23:59");
        // The reversed range never adds its 100 points, since the expected score is only ever 10
        // or 0.
        rule(new TimeRangeRule(), 100, "23:59", "00:00");
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Counts minutes since midnight with both ends excluded: at 12:30 (750) the score is 10,
        // and at 00:00 (0) or 23:59 (1439) it is 0.
        assertEquals(minute > 0 && minute < 23 * 60 + 59 ? 10 : 0, scoreFor("127.0.0.1", "alice"));
    }

    @Test
    public void aGroupRuleScoresOnlyForAMember() {
        rule(new GroupMembershipRule(), 5, "PINsafeAdministrators");
        // The first username belongs to the group and the second does not, so only the first earns
        // the 5 points.
        assertEquals(5, scoreFor("127.0.0.1", "admin"));
        assertEquals(0, scoreFor("127.0.0.1", "alice"));
    }

    @Test
    public void aCertificateRuleScoresOnlyWhenTheBrowserPresentsOne() throws Exception {
        methodScores(40, 20, 60);
        application("urn:test:wiki", 50);
        rule(new CertificateRule(), 30);
        String samlRequest = authnRequest("urn:test:wiki", false);
        mvc.perform(post("/usernameSubmission").param("SAMLRequest", samlRequest)
                .param("TypeSAMLRequest", "POST").param("username", "alice"))
                .andExpect(view().name("softTokenPage"));
        // The only change from the first post is a certificate under the servlet attribute name
        // for client certificates, and it turns the soft-token page into the username and password
        // page.
        mvc.perform(post("/usernameSubmission").param("SAMLRequest", samlRequest)
                .param("TypeSAMLRequest", "POST").param("username", "alice")
                .requestAttr("javax.servlet.request.X509Certificate", new X509Certificate[] {certificate()}))
                .andExpect(view().name("userNameAndPasswordPage"));
    }
}
