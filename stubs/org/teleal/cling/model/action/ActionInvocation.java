// Stand-in for org.teleal.cling.model.action.ActionInvocation (Cling 1.x): one call of an action,
// with its input values, and after it has run, its output values or its failure.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;

public class ActionInvocation {
	private final Action action;
	private final Map<String, ActionArgumentValue> input = new LinkedHashMap<String, ActionArgumentValue>();
	private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();
	private volatile ActionException failure;

	public ActionInvocation(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public synchronized void setInput(ActionArgumentValue value) {
		input.put(value.getArgument().getName(), value);
	}

	/** The input's value as text (null for a null value); an input not given is error 402. */
	public synchronized String getInputString(String name) throws ActionException {
		ActionArgumentValue value = input.get(name);
		if (value == null)
			throw new ActionException(402, "Invalid Args: " + name + " missing");
		return value.getValue() == null ? null : value.toString();
	}

	public synchronized void setOutput(String name, Object value) {
		output.put(name, new ActionArgumentValue(new ActionArgument(name), value));
	}

	public synchronized ActionArgumentValue getOutput(String name) {
		return output.get(name);
	}

	public ActionException getFailure() {
		return failure;
	}

	public void setFailure(ActionException failure) {
		this.failure = failure;
	}

	/** E.g. "Play(InstanceID=0, Speed=1)". */
	@Override
	public synchronized String toString() {
		String args = input.toString();
		return action.getName() + "(" + args.substring(1, args.length() - 1) + ")";
	}
}
