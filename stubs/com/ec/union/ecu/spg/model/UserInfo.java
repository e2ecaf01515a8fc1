// Stand-in for the ECUnion sign-in SDK (an outside sign-in service): the signed-in user.
package com.ec.union.ecu.spg.model;

public class UserInfo {
}
