/*
 * Gives Hibernate access to AuthenticationMethod entities: listing all, lookup by id, and
 * save-or-update. Each method opens a fresh session and closes it before returning, so callers
 * receive detached objects and later changes to them are not saved until saveOrUpdate is called
 * again.
 */
package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.domain.AuthenticationMethod;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * This service performs CRUD operations on the authentication methods
 * 
 * 
 */
@Service("authenticationMethodService")
public class AuthenticationMethodService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationMethodService.class);

    @Autowired
    private SessionFactory sessionFactory;

    public List<AuthenticationMethod> getAll() {
        LOGGER.debug("Retrieving all AuthenticationMethod records");
        Session session = sessionFactory.openSession();
        Query query = session.createQuery("FROM  AuthenticationMethod");
        List<AuthenticationMethod> authenticationMethods = query.list();
        session.close();
        return authenticationMethods;
    }

    /**
     * Reads without a transaction and returns null when no row has this id.
     */
    public AuthenticationMethod get(Integer id) {
        LOGGER.debug("Retrieving all AuthenticationMethod records");
        Session session = sessionFactory.openSession();
        AuthenticationMethod authenticationMethod = (AuthenticationMethod) session.get(AuthenticationMethod.class, id);
        session.close();
        return authenticationMethod;
    }

    /**
     * Hibernate's saveOrUpdate inserts a transient entity and updates one that already has an
     * identifier. The finally block closes the session even if the commit fails.
     */
    public void saveOrUpdate(AuthenticationMethod authenticationMethod) {
        LOGGER.debug("Saving AuthenticationMethod: " + authenticationMethod);
        Session session = sessionFactory.openSession();
        try {
            Transaction transaction = session.beginTransaction();
            session.saveOrUpdate(authenticationMethod);
            transaction.commit();
        } finally {
            session.close();
        }
    }

}
