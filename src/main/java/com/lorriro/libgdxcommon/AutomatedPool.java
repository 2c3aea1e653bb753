/*
 * Pools reusable objects that are built by reflection, using a free list and a used list. obtain
 * moves an object from free to used, building a new one when the free list is empty, and then
 * calls the object's obtain hook. update is meant to be called periodically; it moves each used
 * object whose isFree reports true back to the free list, calling removedFromPool first, and
 * freeAll returns all used objects at once. Objects are never destroyed, only moved between the
 * two lists.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AutomatedPool<T extends AutomatedPoolObject> {
	public static final String TAG = AutomatedPool.class.getName();

	/**
	 * Objects ready to hand out; obtain takes them from the end.
	 */
	protected ArrayList<T> freeList;

	/**
	 * Objects handed out and not yet returned; getUsedList returns this live list itself.
	 */
	protected ArrayList<T> usedList;

	protected final Class<? extends T> typeParameterClass;

	/**
	 * Passed as the only constructor argument to each pooled object.
	 */
	protected final Object managerObject;

	public AutomatedPool(final Class<? extends T> typeParameterClass, Object manager) {
		freeList = new ArrayList<T>();
		usedList = new ArrayList<T>();
		this.typeParameterClass = typeParameterClass;
		this.managerObject = manager;
	}

	public void init(int cache) {
		for (int i = 0; i < cache; i++) {
			freeList.add(generateObject());
		}
		usedList.ensureCapacity(cache);
	}

	public void update() {
		// Removing at i shifts the next element into index i, so the i-- below keeps that element
		// from being skipped.
		for (int i = 0; i < usedList.size(); i++) {
			if (usedList.get(i).isFree()) {
				usedList.get(i).removedFromPool();
				freeList.add(usedList.get(i));
				usedList.remove(i);
				i--;
			}
		}
	}

	public void freeAll() {
		// Walking backwards means each remove(i) drops the last element, so nothing shifts.
		for (int i = usedList.size()-1; i >= 0; i--) {
			usedList.get(i).removedFromPool();
			freeList.add(usedList.get(i));
			usedList.remove(i);
		}
	}

	private T generateObject() { 
		Constructor<?> constructor = null;
		// Chooses the declared constructor whose single parameter type equals the manager's
		// runtime class. If none matches, the loop ends holding the last constructor, and
		// newInstance is still called with the manager.
		Constructor<?>[] ctors = typeParameterClass.getDeclaredConstructors();
		for(int i = 0; i < ctors.length; i++) {
			Constructor<?> ctor = ctors[i];
			constructor = ctor;
			Type[] types = ctor.getGenericParameterTypes();
			if(types.length == 1 && types[0].equals(managerObject.getClass())) {
				break;
			}
		}
		T instance = null;
		try {
			constructor.setAccessible(true);
			instance = (T)constructor.newInstance(managerObject);
		} catch (Exception e) {
			// On failure the error is logged and null is returned in place of an object.
			Gdx.app.error(TAG, "Error loading poolObject ("+constructor+"): " + e.getMessage());
		}
		return instance;
	}

	public T obtain() {
		if (freeList.size()<1) {
			freeList.add(generateObject());
		}
		// Taking from the end avoids shifting the ArrayList.
		T returnObject = freeList.remove(freeList.size()-1);
		usedList.add(returnObject);
		returnObject.obtain();
		return returnObject;
	}

	public ArrayList<T> getUsedList() {
		return usedList;
	}
}
