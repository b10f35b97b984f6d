// Stand-in for the host workflow engine's Hibernate set-up: builds the host's SessionFactory from
// hibernate.cfg.xml (H2 in Oracle mode stands in for the host's Oracle database).
package com.tandbergtv.workflow.dao.hibernate;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

	private static SessionFactory sessionFactory;

	public static synchronized void initialize() {
		sessionFactory = new Configuration().configure().buildSessionFactory();
	}

	public static synchronized SessionFactory getSessionFactory() {
		return sessionFactory;
	}
}
