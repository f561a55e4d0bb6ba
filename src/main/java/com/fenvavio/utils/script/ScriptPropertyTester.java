/*
 * Property tester that ignores its receiver, property and arguments and answers only whether the
 * Activator reports debugging mode.
 */
package com.fenvavio.utils.script;

import com.fenvavio.utils.Activator;

import org.eclipse.core.expressions.PropertyTester;

public class ScriptPropertyTester extends PropertyTester
{
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		return Activator.getDefault().isDebugging();
	}

}
