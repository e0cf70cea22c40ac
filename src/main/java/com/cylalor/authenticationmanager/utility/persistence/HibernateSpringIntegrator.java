/*
 * Hooks Spring beans into Hibernate's event system once this service is constructed.
 * registerListeners runs after injection, fetches Hibernate's EventListenerRegistry from the
 * session factory, and appends each post-load listener returned by the registry bean.
 */
package com.cylalor.authenticationmanager.utility.persistence;

import java.util.List;

import javax.annotation.PostConstruct;

import org.hibernate.SessionFactory;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PostLoadEventListener;
import org.hibernate.internal.SessionFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HibernateSpringIntegrator {

    private static final Logger log = LoggerFactory.getLogger(HibernateSpringIntegrator.class);

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private HibernateSpringIntegratorRegistry hibernateSpringIntegratorRegistry;

    @PostConstruct
    public void registerListeners() {
        log.trace("Registering Spring managed HibernateEventListeners");
        // The cast requires the injected SessionFactory to be a SessionFactoryImpl; any other
        // implementation makes startup fail with a ClassCastException.
        EventListenerRegistry listenerRegistry = ((SessionFactoryImpl) sessionFactory).getServiceRegistry().getService(EventListenerRegistry.class);
        List<HibernateEventListener> eventListeners = hibernateSpringIntegratorRegistry.getHibernateEventListeners();
        for (HibernateEventListener hel : eventListeners) {
            log.trace("Registering: {}", hel.getClass());
            // Listeners that are not PostLoadEventListener instances are logged but not registered
            // for any event.
            if (PostLoadEventListener.class.isAssignableFrom(hel.getClass())) {
                listenerRegistry.appendListeners(EventType.POST_LOAD, (PostLoadEventListener) hel);
            }
        }
    }
}
