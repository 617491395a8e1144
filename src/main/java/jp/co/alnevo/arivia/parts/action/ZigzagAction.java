/*
 * Delegates every call to the inherited zigzag with the given velocity.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class ZigzagAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		zigzag(data, velocity);
	}
}
