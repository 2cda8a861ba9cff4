/*
 * Builds mind-map trees from outline text through Maze.fix_content and checks how indentation
 * places each line, which line becomes the root, and the leaf count and depth a node reports.
 * build makes a fresh Maze on the test application, sets its content and returns its root, so each
 * case parses on its own.
 */
package com.elsalin.mindmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MazeTest {
    private static Node build(String content) {
        Maze maze = new Maze(RuntimeEnvironment.getApplication());
        maze.content = content;
        maze.fix_content();
        return maze.root;
    }

    @Test
    public void aLineIsAtMostOneLevelDeeperAndJoinsTheLatestNodeOneLevelUp() {
        // b at indent 4 is still only one level below a, and c at 7 goes under b. d and e at 1 are
        // children of a, so d has no children, and f at 2 joins e, the latest node one level up.
        Node a = build("a\n    b\n       c\n d\n e\n  f");
        assertEquals(3, a.child.size());
        Node b = a.child.get(0);
        Node d = a.child.get(1);
        Node e = a.child.get(2);
        assertEquals("b", b.content);
        assertEquals("c", b.child.get(0).content);
        assertEquals("d", d.content);
        assertTrue(d.child.isEmpty());
        assertEquals("f", e.child.get(0).content);
    }

    @Test
    public void aLaterTopLevelLineReplacesTheRoot() {
        // z at indent 0 starts a new root, so only y sits under it and a is dropped.
        Node root = build("a\n b\nz\n y");
        assertEquals("z", root.content);
        assertEquals(1, root.child.size());
        assertEquals("y", root.child.get(0).content);

        // A blank line between groups is no top-level line.
        Node kept = build("a\n b\n\n  \n c");
        assertEquals("a", kept.content);
        assertEquals(2, kept.child.size());
    }

    @Test
    public void sumCountsTheLeavesAndDepthTheLevels() {
        // The leaves are c, d and e, giving a sum of 3, and the path a, b, c gives a depth of 3. A
        // leaf counts itself, giving 1 and 1.
        Node root = build("a\n b\n  c\n  d\n e");
        assertEquals(3, root.getSum());
        assertEquals(3, root.getDepth());
        Node leaf = root.child.get(1);
        assertEquals(1, leaf.getSum());
        assertEquals(1, leaf.getDepth());
    }
}
