/*
 * Tracks whether the system should be degraded, using three states and three events wired together
 * as a fixed transition table built in the constructor. Callers feed events through doEvent, which
 * moves the shared state field to the first matching transition's target and then runs that
 * transition's action. shouldDegrade and getState read the result. Unstable moves between two
 * non-NORMAL states are logged with entry-node traffic and system load figures.
 */
package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StateMachine {
   
	public enum State {
	    NORMAL, ALERT, ABNORMAL
	};
 
	public enum Event {
	    FAIL, PASS, RESTORE
	};
 
	public interface Action {
		void action();
	};
 
	State state = State.NORMAL;
	/**
	 * Counts PASS events seen while in ALERT. Only AlertToNormalAction resets it, so the count
	 * carries over if ALERT is left through FAIL or RESTORE.
	 */
	Integer alertCount = 0;
	
	public class DefaultAction implements Action{
		public void action(){
			
		}
	}
	
	//对于alert状态，如果连续多次没有再触发降级事件，停止降级
	public class AlertToNormalAction implements Action{
		public void action(){
			// Starting from 0, the first 16 PASS events raise the count to 16. The 17th fails the
			// check, which forces NORMAL and clears the count.
			if(alertCount <= 15){
				alertCount ++;
			}else{
				state = State.NORMAL;
				alertCount = 0;
			}
		}
	}
	
	//是否需要降级
	public boolean shouldDegrade(){
		// Both ALERT and ABNORMAL count as degraded; only NORMAL lets traffic through undegraded.
		return state != State.NORMAL;
	}
	
	public State getState() {
		return state;
	}

	private class Transition {
	    public Transition(State currentState, Event evt, State newState,
				Action action) {
			this.currentState = currentState;
			this.event = evt;
			this.newState = newState;
			this.action = action;
		}
		public State currentState;
	    public Event event;
	    public State newState;
	    public Action action;
	}
	
	/**
	 * Holds all nine state and event pairs. doEvent scans the list in order and takes the first
	 * match.
	 */
	private List<Transition> transitions = new ArrayList<Transition>();
	
	/**
	 * 
	 * 初始化状态机参数 设置状态迁移与状态迁移时的动作
	 * 
	 */
	public StateMachine() {
		
		addTransition(State.NORMAL,Event.PASS,State.NORMAL,new DefaultAction());
		addTransition(State.NORMAL,Event.FAIL,State.ALERT,new DefaultAction());
		addTransition(State.NORMAL,Event.RESTORE,State.NORMAL,new DefaultAction());
    	
		addTransition(State.ALERT,Event.PASS,State.ALERT,new AlertToNormalAction());
		addTransition(State.ALERT,Event.FAIL,State.ABNORMAL,new DefaultAction());
		addTransition(State.ALERT,Event.RESTORE,State.NORMAL,new DefaultAction());
		
		addTransition(State.ABNORMAL,Event.PASS,State.ALERT,new DefaultAction());
		addTransition(State.ABNORMAL,Event.FAIL,State.ABNORMAL,new DefaultAction());
		addTransition(State.ABNORMAL,Event.RESTORE,State.NORMAL,new DefaultAction());
   }
    
    private void addTransition(State currentState,Event evt,State newState,Action action){
    	transitions.add(new Transition(currentState,evt,newState,action));
    }
   
    /**
     * Returns true when a transition matched. Every pair is registered, so this holds for any
     * non-null event.
     */
    public  boolean doEvent(Event evt) {
		boolean isAction = false;

		for (Transition tran : transitions) {
			if (state == tran.currentState && evt == tran.event) {
				State oldState = state;

				Date currentTime = new Date();
				isAction = true;

				// The state must be assigned before the action runs. Otherwise
				// AlertToNormalAction's switch to NORMAL would be overwritten by the transition's
				// ALERT target.
				state = tran.newState;
				tran.action.action();

				// Logs only when both the old and new states are non-NORMAL. An ALERT-to-NORMAL
				// reset by the action is therefore not logged.
				if (oldState != State.NORMAL && state != State.NORMAL) {
					RecordLog.info(currentTime.getTime() + 
							" SYSTEM NOT STATBLE, TRANSITION FROM " + oldState
							+ " TO: " + state + " event:" + tran.event.name() + 
							",in:" + Constants.ENTRY_NODE.passReqQps() + 
							",out:" + Constants.ENTRY_NODE.passQps() + 
							",b:" + Constants.ENTRY_NODE.blockedQps() + 
							",rt:"+ (null == Constants.ENTRY_NODE ? 0 : Constants.ENTRY_NODE.avgRt()) + 
							",t:"+ (null == Constants.ENTRY_NODE ? 0 : Constants.ENTRY_NODE.curThreadNum()) + 
							",Memory: "+ SentinelSystemRuleManager.systemStatusListener.getFreeMemory() + ",load: " + SentinelSystemRuleManager.systemStatusListener.getSystemAverageLoad());
				}

				break ;
			}
		}

		return isAction;
	}
}
