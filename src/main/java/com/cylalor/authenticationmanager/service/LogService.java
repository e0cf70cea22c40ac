package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.domain.LoggingEventWrapper;

import java.util.List;

import org.apache.log4j.Level;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("logService")
public class LogService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Will return all the logs,
     * 
     * @return all logging records
     */
    public List<LoggingEventWrapper> getAll() {

        Session session = sessionFactory.openSession();
        Query query = session.createQuery("FROM LoggingEventWrapper");
        List<LoggingEventWrapper> loggingEventWrappers = query.list();
        session.close();
        return loggingEventWrappers;
    }

    /**
     * Will return a partial list of log records
     * 
     * @param numberOfEntriesInPage
     *            the number of records to return
     * @param pageNumber
     *            the page to retrieve (take into account the number of records)
     * @param ascendingDateOrder
     *            if false the entries in page are ordered by descending date
     * @param logLevel
     *            the minimum level of records to be shwon (log4j levels)
     * @return a list LoggingEventWrapper items representing the logs recrods
     */
    public List<LoggingEventWrapper> getRecords(int numberOfEntriesInPage, int pageNumber, boolean ascendingDateOrder, Level logLevel) {

        // Level.toInt gives log4j's numeric level, and >= keeps that level and everything more
        // severe. For example, WARN keeps WARN, ERROR and FATAL. logLevel must not be null.
        String whereCondition = "where level>=" + logLevel.toInt();
        String orderingClause = " ORDER BY timestamp";
        if (!ascendingDateOrder) {
            orderingClause = " ORDER BY timestamp DESC";
        }
        Session session = sessionFactory.openSession();
        Query query = session.createQuery("FROM LoggingEventWrapper " + whereCondition + " " + orderingClause);
        query.setMaxResults(numberOfEntriesInPage);
        // pageNumber starts at 1: page 3 with 20 entries per page starts at record 40. A
        // pageNumber below 1 gives a negative offset.
        query.setFirstResult((pageNumber - 1) * numberOfEntriesInPage);
        List<LoggingEventWrapper> loggingEventWrappers = query.list();
        session.close();
        return loggingEventWrappers;

    }

    public int getNumberOfRecords() {
        Session session = sessionFactory.openSession();
        // Loads every record and takes the list size, with no level filter. It counts all records
        // whatever level getRecords is given.
        int countRec = session.createQuery("from LoggingEventWrapper").list().size();
        session.close();
        return countRec;
    }

    public void save(LoggingEventWrapper loggingEventWrapper) {

        Session session = sessionFactory.openSession();
        try {
            Transaction transaction = session.beginTransaction();
            session.save(loggingEventWrapper);
            transaction.commit();
        } finally {
            session.close();
        }
    }

    public void purge() {

        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        // One bulk HQL statement removes every log record without loading them.
        session.createQuery("delete LoggingEventWrapper").executeUpdate();
        transaction.commit();
        session.close();

    }
}
