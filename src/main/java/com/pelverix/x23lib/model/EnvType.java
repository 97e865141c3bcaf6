package com.pelverix.x23lib.model;

/**
 * The stage a report belongs to.
 */
public enum EnvType {
    /**
     * name() is the report's env and the report file's name, for example X23Env_QA.log.
     */
    X23Env_DEV,
    X23Env_QA,
    X23Env_UAT,
    X23Env_PROD,
    X23Env_RELEASE
}
