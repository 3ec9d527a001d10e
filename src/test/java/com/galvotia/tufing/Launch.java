package com.galvotia.tufing;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The start: mvn test -Dtest=Launch. Launches FirstActivity as the phone would, then each screen
 * that the current one starts, printing its class and visible texts, until none is started.
 */
public class Launch extends AppTest {
	@Test
	public void run() throws Exception {
		Intent next = intent(FirstActivity.class);
		while (next != null) {
			if (next.getComponent() == null) {
				System.out.println("== opens " + next.getAction() + " " + next.getData());
			} else {
				Activity screen = launch(next);
				System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
			}
			next = started(3000);
		}
	}
}
