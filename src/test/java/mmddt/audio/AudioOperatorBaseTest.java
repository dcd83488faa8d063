/*
 * Checks AudioOperatorBase's command table: addCommand returns the operator for chaining, the
 * first command added under a name wins over later ones, and unknown names do nothing.
 */
package mmddt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AudioOperatorBaseTest {
	private final StringBuilder ran = new StringBuilder();
	private final AudioOperatorBase operator = new AudioOperatorBase();
	
	private AudioOperatorBase.AudioOperateCommand command(String name, final String mark) {
		return operator.new AudioOperateCommand(name) {
			@Override
			protected void doOperate(String params) {
				ran.append(mark + params + ";");
			}
		};
	}
	
	@Test
	public void doCommandRunsOnlyTheFirstCommandOfThatName() {
		AudioOperatorBase.AudioOperateCommand play = command("play", "a");
		assertSame(operator, operator.addCommand(play).addCommand(play).addCommand(command("play", "b")).addCommand(command("stop", "c")));
		operator.doCommand("stop", "1");
		operator.doCommand("play", "2");
		operator.doCommand("record", "3");
		// Trace: stop with 1 runs the c command, giving c1; play with 2 runs the first play,
		// giving a2; record matches nothing.
		assertEquals("c1;a2;", ran.toString());
	}
}
