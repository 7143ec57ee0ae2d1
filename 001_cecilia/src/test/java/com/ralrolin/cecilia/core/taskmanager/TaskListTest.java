/*
 * Checks that TaskList fires its table event only after a task has been removed, both when removed
 * by the task object and when removed by index. A listener that reads getRowCount must see 3 and
 * then 2. Each task wraps a dynamic PlugTask proxy whose methods do nothing.
 */
package com.ralrolin.cecilia.core.taskmanager;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class TaskListTest {

	static TaskThread newTask(long uid) {
		PlugTask action = (PlugTask) Proxy.newProxyInstance(PlugTask.class.getClassLoader(), new Class<?>[] { PlugTask.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// A boolean return type needs a non-null answer, because unboxing null
						// into a primitive throws. Every other method gets null.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		return new TaskThread(action, uid);
	}

	@Test
	public void removeFiresAfterTheTaskIsRemoved() {
		final TaskList list = new TaskList();
		TaskThread second = newTask(2);
		list.add(newTask(1));
		list.add(second);
		list.add(newTask(3));
		list.add(newTask(4));
		final int[] countAtEvent = { -1 };
		list.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				countAtEvent[0] = list.getRowCount();
			}
		});

		list.remove(second);
		assertEquals(3, countAtEvent[0]);

		list.remove(0);
		assertEquals(2, countAtEvent[0]);
	}
}
