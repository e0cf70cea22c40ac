package com.cylalor.authenticationmanager.utility.persistence;

/**
 * Marker for Spring managed Hibernate event listeners, which get registered with the Hibernate event system<br/>
 * Look: {@link com.cylalor.authenticationmanager.utility.persistence.HibernateSpringIntegrator#registerListeners()}.
 * Currently only implementations of {@link org.hibernate.event.spi.PostLoadEventListener} are registered.
 */
public interface HibernateEventListener {
}
