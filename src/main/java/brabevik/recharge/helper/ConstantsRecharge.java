/*
 * Empty interface that declares no members or constants.
 */
package brabevik.recharge.helper;

public interface ConstantsRecharge {
}
