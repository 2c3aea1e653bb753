/*
 * Holds one Box2D world behind a static instance, with downward gravity of 9.81 and optional debug
 * drawing. init must run first; until then update does nothing, and createBody and createJoint
 * return null. Each frame, update splits the elapsed time into roughly equal substeps near 1/60 s,
 * then draws the debug view with the matrix given to setMatrixForDebugRenderer.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;

public class PhysicsWorld {

	public static PhysicsWorld instance = new PhysicsWorld();
	
	private World mWorld;
	private Box2DDebugRenderer mDebugRenderer;
	private Matrix4 mMatrixForDebugRenderer;
	private boolean mDebugRender;

	private PhysicsWorld() {
		
	}

	public void init(boolean debugRender) {
		// Re-initialising disposes the old world, which invalidates any bodies and joints created
		// from it.
		if (mWorld != null) {
			mWorld.dispose();
		}
		Vector2 gravity = new Vector2(0, -9.81f);
		mWorld = new World(gravity, true);
		mDebugRender = debugRender;
		if (mDebugRenderer != null) {
			mDebugRenderer.dispose();
			mDebugRenderer = null;
		}
		if (mDebugRender) {
			mDebugRenderer = new Box2DDebugRenderer();
		}
	}

	public void update(float delta) {
		if (mWorld == null) {
			return;
		}
		float secondsToNextFrame = 1.0f/60.0f;
		// split the frame into steps of roughly 1/60 s
		int totalSteps = Math.round(delta / secondsToNextFrame);
		float targetFrameTime;
		if (totalSteps > 0) {
			targetFrameTime = delta / totalSteps;
		} else {
			totalSteps = 1;
			targetFrameTime = delta;
		}
		
		for (int step=0;step<totalSteps;step++) {
			// 8 and 3 are Box2D's velocity and position iteration counts for each step.
			mWorld.step(targetFrameTime, 8, 3);
		}

		if (mDebugRender) {
			mDebugRenderer.render(mWorld, mMatrixForDebugRenderer);
		}
	}

	public Body createBody(BodyDef bodyDef, FixtureDef fixtureDef) {
		Body body = null;
		if (mWorld!=null) {
			body = mWorld.createBody(bodyDef);
			// Only one fixture is attached; any further fixtures must be added to the returned
			// body.
			body.createFixture(fixtureDef);
		}
		return body;
	}
	
	public void destoryBody(Body body) {
		if (mWorld!=null) {
			mWorld.destroyBody(body);
		}
	}
	
	public Joint createJoint(JointDef jointDef) {
		return mWorld!=null?mWorld.createJoint(jointDef):null;
	}
	
	public void setMatrixForDebugRenderer(Matrix4 matrix) {
		mMatrixForDebugRenderer = matrix;
	}
	
}
