/*
 * Checks that a saved level changes the application's log4j logger and reads back on the form.
 * Also checks that the log viewer filters stored events by minimum level and splits them into
 * pages.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.cylalor.authenticationmanager.domain.LoggingConfiguration;
import com.cylalor.authenticationmanager.domain.LoggingEventWrapper;
import com.cylalor.authenticationmanager.service.LogService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/** The logging configuration and the log viewer. */
public class LoggingTest extends WebTestBase {

    @Autowired
    private LogService logService;

    /**
     * Posts a form to url and returns its model; the varargs give the level, then events per page
     * (default 20) and page number (default 1), so ("INFO", "2", "2") asks for the second page of
     * two events.
     */
    private Map<String, Object> model(MockHttpSession admin, String url, String... levelPerPagePage) throws Exception {
        return mvc.perform(post(url).session(admin).param("level", levelPerPagePage[0])
                .param("eventsPerPage", levelPerPagePage.length > 1 ? levelPerPagePage[1] : "20")
                .param("pageNumber", levelPerPagePage.length > 2 ? levelPerPagePage[2] : "1"))
                .andReturn().getModelAndView().getModel();
    }

    @Test
    public void aSavedLevelIsReadBackAndAppliedToTheLogger() throws Exception {
        MockHttpSession admin = admin();
        model(admin, "/saveLoggingConfiguration", "WARN");
        // The saved level is applied to the logger named after the application's base package.
        assertEquals(Level.WARN, Logger.getLogger("com.cylalor.authenticationmanager").getLevel());
        LoggingConfiguration shown = (LoggingConfiguration) mvc.perform(get("/viewloggingConfiguration").session(admin))
                .andReturn().getModelAndView().getModel().get("loggingConfiguration");
        assertEquals("WARN", shown.getLevel());
    }

    @Test
    public void theLogViewerShowsEventsFromTheChosenLevelUpByPage() throws Exception {
        MockHttpSession admin = admin();
        // The level is set to INFO before the purge, so events from saving it are cleared and
        // DEBUG events from the sign-in are not recorded.
        model(admin, "/saveLoggingConfiguration", "INFO");
        logService.purge();
        // A sign-in made without a session; the asserts below need it to leave exactly three INFO
        // events and none at WARN or above.
        mvc.perform(post("/j_spring_security_check").param("j_username", "alice")
                .param("j_password", "alice123").param("otc", "5678"));

        Map<String, Object> info = model(admin, "/viewLog", "INFO");
        List<?> records = (List<?>) info.get("logRecords");
        assertEquals(3, records.size());
        assertEquals(3, info.get("numberOfEntriesInLog"));
        for (Object record : records) {
            assertEquals(Level.INFO_INT, ((LoggingEventWrapper) record).getLevel());
        }
        // Three events at two per page leave two on page 1 and one on page 2.
        assertEquals(2, ((List<?>) model(admin, "/viewLog", "INFO", "2", "1").get("logRecords")).size());
        assertEquals(1, ((List<?>) model(admin, "/viewLog", "INFO", "2", "2").get("logRecords")).size());
        assertTrue(((List<?>) model(admin, "/viewLog", "WARN").get("logRecords")).isEmpty());
    }
}
