/*
 * A plain holder that the game fills through public fields. toString prints every field for
 * logging and quotes the string ones.
 */
package com.duowan.supersdk.entity;

/**
 * Game data reported through colGameData: the role, its server and what just happened.
 */
public class SdkGameDataInfo {
    public GameDataAct mAct;
    public String mRoleId;
    public String mRoleName;
    public String mServerId;
    public String mServerName;
    public String mLevel;

    /**
     * Names the event being reported, from creating or updating a role to entering a server or
     * reaching a scene.
     */
    public enum GameDataAct {
        CREATE_ROLE, ROLE_UPDATE, ENTRY_SERVER, CREATEROLE_SCENE, GAMEFIRST_SCENE
    }

    @Override
    public String toString() {
        return "SdkGameDataInfo{mAct=" + mAct + ", mRoleId='" + mRoleId + "', mRoleName='" + mRoleName
                + "', mServerId='" + mServerId + "', mServerName='" + mServerName + "', mLevel='" + mLevel + "'}";
    }
}
