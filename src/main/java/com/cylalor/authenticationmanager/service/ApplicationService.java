/*
 * Reads and writes Application entities through Hibernate. Each method opens its own session and
 * closes it before returning, so the entities it hands back are detached. Writes run in their own
 * transaction, which is committed before the session closes. Reads list all applications, fetch
 * one by id, or take the first match for a URN.
 */
package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.domain.Application;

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
 * This service performs CRUD operations on the applications table
 * 
 * 
 */
@Service("applicationService")
public class ApplicationService {
    protected static Logger LOGGER = LoggerFactory.getLogger(ApplicationService.class);

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The unqualified HQL query selects every Application row, with no ordering.
     */
    public List<Application> getAll() {
        LOGGER.debug("Retrieving all applications");
        Session session = sessionFactory.openSession();
        Query query = session.createQuery("FROM  Application");
        List<Application> application = query.list();
        session.close();
        return application;
    }

    public Application get(Integer id) {
        LOGGER.debug("Getting application id=" + id);
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        // session.get returns null when no row has this id.
        Application application = (Application) session.get(Application.class, id);
        transaction.commit();
        session.close();
        LOGGER.debug("Retrieved application: " + application);
        return application;
    }

    public void delete(Integer id) {
        LOGGER.debug("Deleting existing application id=" + id);
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        // Bulk HQL delete runs directly against the table. An id that matches no row deletes
        // nothing and raises no error.
        String hql = "delete from Application where ID=" + id;
        Query query = session.createQuery(hql);
        query.executeUpdate();
        transaction.commit();
        session.close();
    }

    public void saveOrUpdate(Application application) {
        LOGGER.debug("Adding new application: " + application);
        Session session = sessionFactory.openSession();
        // The finally block closes the session even when saving or committing throws.
        try {
            Transaction transaction = session.beginTransaction();
            session.saveOrUpdate(application);
            transaction.commit();
        } finally {
            session.close();
        }
    }

    public Application getByURN(String urn) {
        LOGGER.debug("Retrieving application by URN: " + urn);
        // A null URN is replaced by an empty string so the named parameter always gets a value.
        // Only an application whose URN is empty can then match.
        if (urn == null) {
            urn = "";
        }

        Session session = sessionFactory.openSession();
        Query query = session.createQuery("FROM  Application where URN=:urn");
        query.setParameter("urn", urn);
        List<Application> applications = query.list();
        session.close();
        // When several applications share a URN, the first row returned wins. The query has no
        // ORDER BY, so which row that is is not fixed.
        if (applications.isEmpty()) {
            return null;
        } else {
            LOGGER.debug("Application retrieved: " + applications.get(0).toString());
            return applications.get(0);
        }

    }
}
