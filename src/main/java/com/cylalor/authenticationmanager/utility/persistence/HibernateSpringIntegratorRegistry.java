/*
 * A Spring bean whose only job is to hand over the injected list of HibernateEventListener beans,
 * so that code outside Spring's wiring can reach the listeners through one component.
 */
package com.cylalor.authenticationmanager.utility.persistence;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds every Spring managed HibernateEventListener, for HibernateSpringIntegrator to register.
 */
@Component
public class HibernateSpringIntegratorRegistry {

    @Autowired
    private List<HibernateEventListener> hibernateEventListeners;

    public List<HibernateEventListener> getHibernateEventListeners() {
        return hibernateEventListeners;
    }
}
