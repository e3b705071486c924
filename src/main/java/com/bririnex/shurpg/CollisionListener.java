/*
 * Reacts to Box2D contacts between the fixture whose user data is the string "player" and fixtures
 * whose user data is a Portal or a KeyItem. Touching a portal sets the hero's map path and
 * position to the portal's target and raises CalnoroApplication.sMapRebuildPending; when the
 * portal has a requirement, it first checks the requirement through QuestRules and completes it. A
 * failed check, or touching a key item, instead puts a message in GameScreen.pendingMessage. The
 * end of a contact only logs, and the two solve callbacks do nothing.
 */
package com.bririnex.shurpg;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

//碰撞监听器
public class CollisionListener implements ContactListener {


    /**
     * Box2D calls this while the world steps. Fixtures A and B arrive in either order, so each
     * branch first works out which side is the player.
     */
    @Override
    public void beginContact(Contact contact) {
        //碰撞两个fixture
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        // 处理固定对象，角色碰撞传送门
        if (fixtureA.getUserData() instanceof Portal || fixtureB.getUserData() instanceof Portal) {
            //谁才是真正的player
            Fixture playerFixture = fixtureA.getUserData() == "player" ? fixtureA : fixtureB;  // 假设角色有一个标识 "player"
            Fixture portalFixture = playerFixture == fixtureA ? fixtureB : fixtureA;

            // 检查传送门碰撞
            if (portalFixture.getUserData() instanceof Portal && playerFixture.getUserData() == "player") {

                Gdx.app.debug("Collision", "Collision with Portal");

                Portal portal = (Portal) portalFixture.getUserData();


                //传送门有进入条件
                if (portal.requirement != null) {
                    // The static enum valueOf: the type must exactly match a constant name; an
                    // unknown name or null throws.
                    Requirements.Key.Type requireType = Requirements.Key.Type.valueOf(portal.requireType);

                    // The portal's requireType, requireId and requireValue must all be filled in
                    // whenever requirement is set, because the key is built only from these three.
                    Requirements.Key requireKey = new Requirements.Key(requireType, portal.requireId, portal.requireValue);
                    //判断requireKey在不在requirement中
                    if (QuestRules.canComplete(portal.requirement, requireKey)) {
                        // hero.position now refers to the same Vector2 object as portal.position,
                        // so a later change to either one shows in both.
                        GameScreen.hero.mapPath = portal.mapPath;
                        CalnoroApplication.sMapRebuildPending = true;
                        GameScreen.hero.position = portal.position;

                        QuestRules.complete(portal.requirement, requireKey);


                    } else {
                        //字符串标识缺少钥匙
                        GameScreen.pendingMessage = portal.keyMessage;
                    }
                } else {
                    // This does the same three steps as the quest branch, with no check.
                    GameScreen.hero.mapPath = portal.mapPath;
                    CalnoroApplication.sMapRebuildPending = true;
                    GameScreen.hero.position = portal.position;

                    Log.i("aaaaaaaaass", "show" + GameScreen.hero.position.x);
                    Log.i("aaaaaaaayyy", "show" + GameScreen.hero.position.y);
                }
            }
        }
        // Touching a key item only shows its message. Nothing is picked up or stored here.
        if (fixtureA.getUserData() instanceof KeyItem || fixtureB.getUserData() instanceof KeyItem) {
            //谁才是真正的player
            Fixture playerFixture = fixtureA.getUserData() == "player" ? fixtureA : fixtureB;  // 假设角色有一个标识 "player"
            Fixture keyFixture = playerFixture == fixtureA ? fixtureB : fixtureA;

            // 检查钥匙碰撞
            if (keyFixture.getUserData() instanceof KeyItem && playerFixture.getUserData() == "player") {

                Gdx.app.debug("Collision", "Collision with Keys");

                KeyItem key = (KeyItem) keyFixture.getUserData();


                //key存在
                GameScreen.pendingMessage = key.keyMessage;
            }
        }


    }

    /**
     * This only logs the end of a portal contact. No game state changes here.
     */
    @Override
    public void endContact(Contact contact) {
        // 获取碰撞的fixture对象
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        // 处理固定对象，角色碰撞传送门
        if (fixtureA.getUserData() instanceof Portal || fixtureB.getUserData() instanceof Portal) {
            //谁才是真正的player
            Fixture playerFixture = fixtureA.getUserData() == "player" ? fixtureA : fixtureB;  // 假设角色有一个标识 "player"
            Fixture portalFixture = playerFixture == fixtureA ? fixtureB : fixtureA;

            // 检查传送门碰撞
            if (portalFixture.getUserData() instanceof Portal && playerFixture.getUserData() == "player") {


                Gdx.app.debug("Collision", "End collision with portal");

            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
