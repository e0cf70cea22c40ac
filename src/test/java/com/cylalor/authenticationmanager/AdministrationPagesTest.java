/*
 * Exercises the administration controllers through MockMvc with the session from admin(), checking
 * each outcome both in the returned view or model and in the services that store the data.
 * Applications, authentication methods and rules are each created or edited, read back and, where
 * the pages allow it, deleted. The form tests check which fields carry which error and that
 * nothing was saved.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.cylalor.authenticationmanager.domain.Application;
import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.domain.Rule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/** Applications, authentication methods, rule types and rules. */
public class AdministrationPagesTest extends WebTestBase {

    /**
     * Reads one model attribute of a finished request as a raw Object, which the caller casts.
     */
    private Object modelOf(ResultActions result, String name) {
        return result.andReturn().getModelAndView().getModel().get(name);
    }

    @Test
    public void anApplicationIsAddedEditedListedAndDeleted() throws Exception {
        MockHttpSession admin = admin();
        // A blank id is sent for a new application, and the list page is returned on success.
        mvc.perform(post("/applications/add").session(admin).param("id", "").param("name", "Wiki")
                .param("urn", "urn:test:wiki").param("points", "30")).andExpect(view().name("viewApplicationsPage"));
        // The generated id is known only after saving, so it is looked up by the URN.
        Integer id = applicationService.getByURN("urn:test:wiki").getId();
        // Posting the same id with points 45 updates the row, so the list below must hold one
        // application with 45 points, not two.
        mvc.perform(post("/applications/saveOrUpdate").session(admin).param("id", id.toString())
                .param("name", "Wiki").param("urn", "urn:test:wiki").param("points", "45"));
        List<?> listed = (List<?>) modelOf(mvc.perform(get("/applications").session(admin)), "applications");
        assertEquals(1, listed.size());
        assertEquals(45, ((Application) listed.get(0)).getPoints());
        // A GET on the delete URL is refused with 405 and the application survives; only the POST
        // below removes it.
        mvc.perform(get("/applications/delete/" + id).session(admin)).andExpect(status().isMethodNotAllowed());
        assertEquals(id, applicationService.getByURN("urn:test:wiki").getId());
        mvc.perform(post("/applications/delete/" + id).session(admin));
        assertNull(applicationService.getByURN("urn:test:wiki"));
    }

    @Test
    public void pointsThatAreNotANumberBringTheFormBack() throws Exception {
        // "many" cannot bind to the int points field, so the form comes back with a field error on
        // points and nothing is stored.
        mvc.perform(post("/applications/add").session(admin()).param("name", "Wiki")
                .param("urn", "urn:test:wiki").param("points", "many"))
                .andExpect(view().name("applicationPage"))
                .andExpect(model().attributeHasFieldErrors("applicationAttribute", "points"));
        assertTrue(applicationService.getAll().isEmpty());
    }

    @Test
    public void theBuiltInMethodsAreListedAndAnEditIsStored() throws Exception {
        MockHttpSession admin = admin();
        List<?> methods = (List<?>) modelOf(mvc.perform(get("/authenticationMethods").session(admin)), "authenticationMethods");
        Set<String> types = new HashSet<>();
        for (Object method : methods) {
            types.add(((AuthenticationMethod) method).getTypeAuthentication());
        }
        // Comparing sets ignores the order of the list, and the service count confirms there are
        // exactly these three methods.
        assertEquals(new HashSet<>(java.util.Arrays.asList("TURING", "USERNAME_PASSWORD", "SOFT_TOKEN")), types);
        assertEquals(3, authenticationMethodService.getAll().size());

        // Whichever method is listed first gets edited; its own type goes into the URLs, so the
        // test does not depend on the list's order.
        AuthenticationMethod turing = (AuthenticationMethod) methods.get(0);
        mvc.perform(get("/authenticationMethod/" + turing.getTypeAuthentication() + "/edit/" + turing.getId())
                .session(admin)).andExpect(view().name("authenticationMethodPage"));
        // The save redirects to the list, and the new score is read back through the service.
        mvc.perform(post("/authenticationMethod/" + turing.getTypeAuthentication() + "/saveOrUpdate").session(admin)
                .param("id", String.valueOf(turing.getId())).param("description", "Image")
                .param("scoreWhenValid", "35")).andExpect(redirectedUrl("/authenticationMethods"));
        assertEquals(35, authenticationMethodService.get(turing.getId()).getScoreWhenValid());
    }

    @Test
    public void aRuleIsSavedListedEditedInPlaceAndDeleted() throws Exception {
        MockHttpSession admin = admin();
        // Four rule types are offered; the URLs below use type 0, with one IP range value, and
        // type 1, with two hh:mm values.
        assertEquals(4, ((Object[]) modelOf(mvc.perform(get("/typerules/view").session(admin)), "typeRules")).length);
        // id 0 marks a new rule, and its only parameter is given by index.
        mvc.perform(post("/rule/0/saveOrUpdate").session(admin).param("id", "0").param("description", "Local")
                .param("scoreWhenValid", "10").param("parameters[0].value", "127.0.0.0/8"))
                .andExpect(view().name("viewRulesPage"));
        List<?> rules = (List<?>) modelOf(mvc.perform(get("/rules/0/view").session(admin)), "rules");
        assertEquals(1, rules.size());
        Rule rule = (Rule) rules.get(0);

        mvc.perform(get("/rule/0/edit/" + rule.getId()).session(admin)).andExpect(view().name("rulePage"));
        // Sending the existing parameter id with the new value updates that parameter in place:
        // the asserts below find one rule, the new score and value, and the same parameter id.
        mvc.perform(post("/rule/0/saveOrUpdate").session(admin).param("id", String.valueOf(rule.getId()))
                .param("description", "Local").param("scoreWhenValid", "15")
                .param("parameters[0].id", rule.getParameters().get(0).getId().toString())
                .param("parameters[0].value", "10.0.0.0/8"));
        Rule edited = ruleService.getAll().get(0);
        assertEquals(1, ruleService.getAll().size());
        assertEquals(15, edited.getScoreWhenValid());
        assertEquals("10.0.0.0/8", edited.getParameters().get(0).getValue());
        assertEquals(rule.getParameters().get(0).getId(), edited.getParameters().get(0).getId());

        mvc.perform(post("/rule/0/delete/" + rule.getId()).session(admin));
        assertTrue(ruleService.getAll().isEmpty());
    }

    @Test
    public void theRuleFormShowsEachFieldsError() throws Exception {
        MockHttpSession admin = admin();
        // A blank description and a range with a non-numeric mask each give their own error code
        // on their own field.
        mvc.perform(post("/rule/0/saveOrUpdate").session(admin).param("id", "0").param("description", "")
                .param("scoreWhenValid", "10").param("parameters[0].value", "10.0.0.0/abc"))
                .andExpect(view().name("rulePage"))
                .andExpect(model().attributeHasFieldErrorCode("rule", "description", "required.description"))
                .andExpect(model().attributeHasFieldErrorCode("rule", "parameters[0].value", "ip.incorrect"));
        // For type 1, 00:01 passes and 25:99 fails, so there is exactly one error and it sits on
        // the second parameter.
        mvc.perform(post("/rule/1/saveOrUpdate").session(admin).param("id", "0").param("description", "Day")
                .param("scoreWhenValid", "10").param("parameters[0].value", "00:01")
                .param("parameters[1].value", "25:99"))
                .andExpect(model().attributeHasFieldErrorCode("rule", "parameters[1].value", "hhmm.incorrect"))
                .andExpect(model().attributeErrorCount("rule", 1));
        // Neither rejected form stored a rule.
        assertTrue(ruleService.getAll().isEmpty());
    }
}
