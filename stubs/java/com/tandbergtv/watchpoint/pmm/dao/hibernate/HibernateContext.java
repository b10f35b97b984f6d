// Stand-in for the host's Hibernate context: answers the SessionFactory that the host has
// initialised, none before HibernateUtil.initialize() has run.
package com.tandbergtv.watchpoint.pmm.dao.hibernate;

import com.tandbergtv.workflow.dao.hibernate.HibernateUtil;

import org.hibernate.SessionFactory;

public class HibernateContext {

	private static final HibernateContext context = new HibernateContext();

	public static HibernateContext getContext() {
		return context;
	}

	public SessionFactory getSessionFactory() {
		return HibernateUtil.getSessionFactory();
	}
}
