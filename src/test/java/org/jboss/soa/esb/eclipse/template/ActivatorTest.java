package org.jboss.soa.esb.eclipse.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class ActivatorTest {

	@Test
	void starts() {
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
	}
}
