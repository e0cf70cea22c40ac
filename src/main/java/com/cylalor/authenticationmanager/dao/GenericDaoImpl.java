/*
 * Hibernate-backed base for the DAOs. Each concrete subclass fixes T and PK, and the constructor
 * captures T's class. Every method works on the current session of the injected SessionFactory
 * inside a Spring transaction.
 */
package com.cylalor.authenticationmanager.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public abstract class GenericDaoImpl<T, PK extends Serializable> implements GenericDao<T, PK>{
	private Class<T> type;
	public Class<T> getType() {
		return type;
	}

	/**
	 * The subclass must extend this class directly with concrete type arguments, as RuleDaoImpl
	 * does with Rule. Otherwise the cast to ParameterizedType fails during construction.
	 */
	@SuppressWarnings("unchecked")
	public GenericDaoImpl(){
	    // entity class taken from the concrete subclass's generic type argument
	    this.type = (Class<T>) ((ParameterizedType)
	      getClass().getGenericSuperclass())
	        .getActualTypeArguments()[0];
	}
	
	@Autowired (required=true)
	protected SessionFactory sessionFactory;
	
	@Override
	@SuppressWarnings("unchecked")
	@Transactional (readOnly=true)
	public T findById(final PK id){
		return (T)this.sessionFactory.getCurrentSession().get(getType(), id);
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional (readOnly=true)
	public List<T> getAll() {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(type);
		return criteria.list();
	}

	@Override
	@Transactional 
	public void deleteById(final PK id) {
		// An unknown id finds null, and the delete is skipped without error.
		final T obj=findById(id);
		if (obj != null) {
			sessionFactory.getCurrentSession().delete(obj);
		}
	}

	@Override
	@Transactional 
	public void saveOrUpdate(T entity) {
		sessionFactory.getCurrentSession().saveOrUpdate(entity);
	}

}
