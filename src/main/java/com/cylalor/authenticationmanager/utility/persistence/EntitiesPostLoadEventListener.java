/*
 * Supplies Spring-managed services to persistence entities right after Hibernate loads them, since
 * Hibernate builds entity instances itself and Spring does not inject into them. The class
 * implements the HibernateEventListener marker so that HibernateSpringIntegrator can append it to
 * Hibernate's post-load listeners at startup. From then on, each loaded entity passes through
 * onPostLoad, which checks its type and hands it the time, IP, user or core connector services it
 * needs.
 */
package com.cylalor.authenticationmanager.utility.persistence;

import com.cylalor.authenticationmanager.domain.GroupMembershipRule;
import com.cylalor.authenticationmanager.domain.IPRangeRule;
import com.cylalor.authenticationmanager.domain.SoftTokenAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.TimeRangeRule;
import com.cylalor.authenticationmanager.domain.TuringAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.UsernamePasswordAuthenticationMethod;
import com.cylalor.authenticationmanager.utility.CurrentIPFactory;
import com.cylalor.authenticationmanager.utility.CurrentTimeFactory;
import com.cylalor.authenticationmanager.utility.CurrentUserFactory;
import com.cylalor.authenticationmanager.utility.SwivelCoreConnector;

import org.hibernate.event.spi.PostLoadEvent;
import org.hibernate.event.spi.PostLoadEventListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EntitiesPostLoadEventListener implements HibernateEventListener, PostLoadEventListener {

    /**
     * The four services are injected once into this singleton component, and the same instances
     * are shared by every entity wired below.
     */
    @Autowired
    private CurrentIPFactory currentIPFactory;
    @Autowired
    private CurrentTimeFactory currentTimeFactory;
    @Autowired
    private SwivelCoreConnector swivelCoreConnector;
    @Autowired
    private CurrentUserFactory currentUserFactory;

    /**
     * Only the first matching instanceof branch runs, so an entity that matched more than one
     * listed type would receive only that branch's services. Any other entity passes through
     * unchanged.
     */
    public void onPostLoad(PostLoadEvent event) {
        if (event.getEntity() instanceof TimeRangeRule) {
            TimeRangeRule timeRange = (TimeRangeRule) event.getEntity();
            timeRange.setCurrentTimeFactory(currentTimeFactory);
        } else if (event.getEntity() instanceof IPRangeRule) {
            IPRangeRule ipRangeRule = (IPRangeRule) event.getEntity();
            ipRangeRule.setCurrentIPFactory(currentIPFactory);
        } else if (event.getEntity() instanceof GroupMembershipRule) {
            GroupMembershipRule groupMembershipRule = (GroupMembershipRule) event.getEntity();
            groupMembershipRule.setSwivelCoreConnector(swivelCoreConnector);
            // Group membership rules are the only listed type that get two services: the core
            // connector and the current user factory.
            groupMembershipRule.setCurrentUserFactory(currentUserFactory);
        } else if (event.getEntity() instanceof TuringAuthenticationMethod) {
            TuringAuthenticationMethod turingAuthenticationMethod = (TuringAuthenticationMethod) event.getEntity();
            turingAuthenticationMethod.setSwivelCoreConnector(swivelCoreConnector);
        } else if (event.getEntity() instanceof UsernamePasswordAuthenticationMethod) {
            UsernamePasswordAuthenticationMethod usernamePasswordAuthenticationMethod = (UsernamePasswordAuthenticationMethod) event.getEntity();
            usernamePasswordAuthenticationMethod.setSwivelCoreConnector(swivelCoreConnector);
        } else if (event.getEntity() instanceof SoftTokenAuthenticationMethod) {
            SoftTokenAuthenticationMethod softTokenAuthenticationMethod = (SoftTokenAuthenticationMethod) event.getEntity();
            softTokenAuthenticationMethod.setSwivelCoreConnector(swivelCoreConnector);
        }

    }
}
