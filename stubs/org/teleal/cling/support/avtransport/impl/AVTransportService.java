// Stand-in for org.teleal.cling.support.avtransport.impl.AVTransportService (Cling 1.x): the
// AVTransport service of a renderer this app publishes, run by the app's own state classes. It
// starts in the initial state; each action goes to the current state, which returns the next
// state class: a different class is created and entered (onEntry), and must be one listed in the
// @States of the state machine interface. Actions: SetAVTransportURI, Play, Stop, GetTransportInfo.
package org.teleal.cling.support.avtransport.impl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.support.avtransport.impl.state.AbstractState;
import org.teleal.common.statemachine.States;

@UpnpService(id = "AVTransport")
public class AVTransportService<T extends AVTransportStateMachine> {
	private final List<Class<?>> states;
	private AbstractState current;

	public AVTransportService(Class<T> stateMachine, Class<? extends AbstractState> initialState) {
		states = Arrays.asList(stateMachine.getAnnotation(States.class).value());
		enter(initialState);
	}

	private void enter(Class<? extends AbstractState> state) {
		if (!states.contains(state))
			throw new IllegalStateException(state + " is not listed in @States");
		try {
			current = state.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create " + state, e);
		}
		current.onEntry();
	}

	private void go(Class<? extends AbstractState> next) {
		if (next != current.getClass())
			enter(next);
	}

	private static void checkInstance(ActionInvocation invocation) throws ActionException {
		if (!"0".equals(invocation.getInputString("InstanceID")))
			throw new ActionException(718, "Invalid InstanceID");
	}

	@UpnpAction(name = "SetAVTransportURI", in = { "InstanceID", "CurrentURI", "CurrentURIMetaData" })
	public synchronized void setAVTransportURI(ActionInvocation invocation) throws ActionException {
		checkInstance(invocation);
		String text = invocation.getInputString("CurrentURI");
		URI uri;
		try {
			uri = new URI(text);
		} catch (URISyntaxException | NullPointerException e) {
			throw new ActionException(402, "Invalid Args: CurrentURI " + text);
		}
		go(current.setTransportURI(uri, invocation.getInputString("CurrentURIMetaData")));
	}

	@UpnpAction(name = "Play", in = { "InstanceID", "Speed" })
	public synchronized void play(ActionInvocation invocation) throws ActionException {
		checkInstance(invocation);
		String speed = invocation.getInputString("Speed");
		if (!"1".equals(speed))
			throw new ActionException(717, "Play speed not supported: " + speed);
		go(current.play(speed));
	}

	@UpnpAction(name = "Stop", in = { "InstanceID" })
	public synchronized void stop(ActionInvocation invocation) throws ActionException {
		checkInstance(invocation);
		go(current.stop());
	}

	@UpnpAction(name = "GetTransportInfo", in = { "InstanceID" })
	public synchronized void getTransportInfo(ActionInvocation invocation) throws ActionException {
		checkInstance(invocation);
		invocation.setOutput("CurrentTransportState", current.getTransportState());
		invocation.setOutput("CurrentTransportStatus", "OK");
		invocation.setOutput("CurrentSpeed", "1");
	}

	/**
	 * Would send the transport's changes to the control points subscribed to its events; no
	 * control point subscribes in-process, so there is nothing to send.
	 */
	public void fireLastChange() {
	}
}
