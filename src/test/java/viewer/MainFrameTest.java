/*
 * Tests the Swing RDF viewer end to end. Each test starts the program through MainFrame.main,
 * clicks its menu items on the event thread, and then reads back the table model and any message
 * dialog. Windows are found by a predicate over Window.getWindows, and components by a recursive
 * walk, so the only stored state is the frame that start sets; every window is disposed after each
 * test. The modal file dialog is opened through a FutureTask posted to the event thread and
 * answered with Robot key presses. Exiting is checked in child JVMs that run this class's main, so
 * the test runner itself keeps running.
 */
package viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window, as main builds it, through its menus and the dialogs that they open.
 */
public class MainFrameTest {

	static {
		// GTK's chooser reads the file name only as it opens, and without a window manager it gets
		// no keyboard focus; AWT's own X11 chooser takes the name while it is open, and the keys.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
	}

	private MainFrame frame;

	@Before
	public void start() {
		MainFrame.main(new String[0]);
		// Takes the first showing MainFrame; if none is showing yet, frame stays null and the
		// later lookups throw.
		frame = (MainFrame) showing(w -> w instanceof MainFrame);
	}

	@After
	public void close() {
		// Disposing every window, including dialogs left open by a failed step, keeps the next
		// test's showing() lookups from finding leftovers.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	@Test
	public void startShowsMenusOverAnEmptyTable() {
		assertEquals("RDF Viewer", frame.getTitle());
		// menuItems keeps insertion order in a LinkedHashMap, so this comparison checks the menu
		// order as well as the names.
		assertEquals(Arrays.asList("File > Open File", "File > Open URL", "File > Exit", "Help > About"),
				new ArrayList<>(menuItems().keySet()));
		assertEquals(0, table().getRowCount());
	}

	@Test
	public void openFileFillsTableReplacesRowsAndReportsMissingFile() throws Exception {
		File dir = new File(getClass().getResource("/two.rdf").toURI()).getParentFile();
		chooseFile(new File(dir, "two.rdf"));
		TableModel model = table();
		assertEquals("Subject", model.getColumnName(0));
		assertEquals("Predicate", model.getColumnName(1));
		assertEquals("Object", model.getColumnName(2));
		assertEquals(Arrays.asList(
				"http://example.org/viewer | http://purl.org/dc/elements/1.1/date | 2004-09-26",
				"http://example.org/viewer | http://purl.org/dc/elements/1.1/title | RDF Viewer"), rows());

		chooseFile(new File(dir, "three.rdf"));
		assertEquals(3, table().getRowCount());

		model = table();
		// Null presses Escape; the same model instance and no message dialog show that cancelling
		// neither reloads nor reports.
		chooseFile(null);
		assertSame(model, table());
		assertNull(messageDialog());

		File missing = new File(dir, "missing.rdf");
		chooseFile(missing);
		assertEquals("File Not Found: " + missing, message());
		assertSame(model, table());
	}

	@Test
	public void openUrlFillsTableOrReportsUnreadableUrl() throws Exception {
		String url = getClass().getResource("/two.rdf").toString();
		enterUrl(url, "OK");
		assertEquals(2, table().getRowCount());

		TableModel model = table();
		enterUrl("", "OK");
		assertSame(model, table());
		assertNull(messageDialog());

		String missing = url.replace("two.rdf", "missing.rdf");
		enterUrl(missing, "OK");
		assertEquals("Error: " + missing, message());
		assertSame(model, table());

		JTextField field = enterUrl(url, "Cancel");
		assertEquals("", field.getText());
		assertSame(model, table());
	}

	@Test
	public void aboutShowsVersionAndOkHidesIt() throws Exception {
		click(menuItems().get("Help > About"));
		JDialog about = messageDialog();
		assertEquals("RDF Viewer 2004/09/26", message());
		click(button(about, "OK"));
		assertFalse(about.isShowing());
	}

	@Test
	public void exitAndClosingTheWindowEndTheProcessWithStatusZero() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Each way runs in a fresh JVM; waitFor returns false after 60 seconds if the child is
		// still running, which fails with the way as the message.
		for (String way : Arrays.asList("menu", "close")) {
			Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
					MainFrameTest.class.getName(), way).inheritIO().start();
			assertTrue(way, child.waitFor(60, TimeUnit.SECONDS));
			assertEquals(way, 0, child.exitValue());
		}
	}

	/**
	 * The exit test's child process: starts the program as main does, then leaves it through File >
	 * Exit ("menu") or by closing the window ("close"). Ends with status 1 if the program stays.
	 */
	public static void main(String[] args) throws Exception {
		MainFrameTest test = new MainFrameTest();
		test.start();
		// Needs one argument; with none, args[0] throws.
		if (args[0].equals("menu")) {
			click(test.menuItems().get("File > Exit"));
		} else {
			SwingUtilities.invokeAndWait(() -> test.frame.dispatchEvent(
					new WindowEvent(test.frame, WindowEvent.WINDOW_CLOSING)));
		}
		// Reached only if the process is still alive after the click or close event was handled,
		// since invokeAndWait returns only after that.
		System.exit(1);
	}

	/** Enters the file's path in the Open File dialog and presses Enter, or Escape if file is null. */
	private void chooseFile(File file) throws Exception {
		// invokeLater rather than invokeAndWait leaves this thread free to find and answer the
		// dialog while the click waits on it; the FutureTask's get later waits for the click to
		// finish.
		FutureTask<Void> open = new FutureTask<>(menuItems().get("File > Open File")::doClick, null);
		SwingUtilities.invokeLater(open);
		FileDialog dialog = null;
		// Polls every 100 ms for at most 100 tries, about ten seconds; if the dialog never shows,
		// dialog stays null.
		for (int tries = 0; dialog == null && tries < 100; tries++) {
			Thread.sleep(100);
			dialog = (FileDialog) showing(w -> w instanceof FileDialog);
		}
		Robot robot = new Robot();
		// Lets the dialog settle and take focus before any key is sent.
		robot.waitForIdle();
		int key = KeyEvent.VK_ESCAPE;
		if (file != null) {
			dialog.setFile(file.getPath());
			// Waits again so the name is in place before Enter accepts it.
			robot.waitForIdle();
			key = KeyEvent.VK_ENTER;
		}
		robot.keyPress(key);
		robot.keyRelease(key);
		// Waits up to 30 seconds for the click handler to return, so the table checks see the
		// loaded file; otherwise get throws a TimeoutException.
		open.get(30, TimeUnit.SECONDS);
	}

	/** Types text into the Open URL dialog and presses its button; returns the dialog's field. */
	private JTextField enterUrl(String text, String buttonText) throws Exception {
		click(menuItems().get("File > Open URL"));
		// The Open URL dialog is told apart from message dialogs by its text field.
		JDialog dialog = (JDialog) showing(w -> w instanceof JDialog && !components(w, JTextField.class).isEmpty());
		JTextField field = components(dialog, JTextField.class).get(0);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		click(button(dialog, buttonText));
		return field;
	}

	private Map<String, JMenuItem> menuItems() {
		Map<String, JMenuItem> items = new LinkedHashMap<>();
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = frame.getJMenuBar().getMenu(m);
			// JMenu items sit in its popup menu, not in the JMenu itself.
			for (JMenuItem item : components(menu.getPopupMenu(), JMenuItem.class)) {
				items.put(menu.getText() + " > " + item.getText(), item);
			}
		}
		return items;
	}

	private TableModel table() {
		// The model is read afresh on each call, so assertSame can tell whether a load replaced
		// it.
		return components(frame, JTable.class).get(0).getModel();
	}

	/** The table's rows, sorted, each as "subject | predicate | object". */
	private List<String> rows() {
		TableModel model = table();
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < model.getRowCount(); r++) {
			rows.add(model.getValueAt(r, 0) + " | " + model.getValueAt(r, 1) + " | " + model.getValueAt(r, 2));
		}
		// Sorting makes the check independent of the order in which rows were loaded.
		Collections.sort(rows);
		return rows;
	}

	/** The showing message dialog (the one without a text field), or null. */
	private static JDialog messageDialog() {
		return (JDialog) showing(w -> w instanceof JDialog && components(w, JTextField.class).isEmpty());
	}

	private static String message() {
		// With no message dialog showing, components gets null and throws.
		return components(messageDialog(), JLabel.class).get(0).getText();
	}

	private static JButton button(Container dialog, String text) {
		for (JButton button : components(dialog, JButton.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		// An AssertionError makes a missing button fail the test rather than error out.
		throw new AssertionError("no button " + text);
	}

	private static void click(AbstractButton button) throws Exception {
		// invokeAndWait returns only after the button's listeners have run on the event thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static Window showing(Predicate<Window> which) {
		for (Window w : Window.getWindows()) {
			// Hidden and disposed windows are skipped; the first match in getWindows order wins.
			if (w.isShowing() && which.test(w)) {
				return w;
			}
		}
		return null;
	}

	/** All components of the given type inside root, in tree order. */
	private static <T> List<T> components(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				// Searching inside every container, matches included, gives depth-first tree
				// order.
				found.addAll(components((Container) c, type));
			}
		}
		return found;
	}
}
