/*
 * Generic CRUD contract over an entity type T whose primary key type is PK.
 */
package com.cylalor.authenticationmanager.dao;

import java.io.Serializable;
import java.util.List;

public interface GenericDao<T, PK extends Serializable>{
	public T findById(final PK id);
	
	public List<T> getAll();
	
	public void deleteById(final PK id);

	public void saveOrUpdate(final T entity);

}
