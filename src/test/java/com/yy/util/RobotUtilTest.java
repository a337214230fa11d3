package com.yy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;

/**
 * RobotUtil's mouse, keys and clipboard on an X display (Xvfb in .ci/run); skipped without a display.
 */
public class RobotUtilTest
{
    @Test
    public void mouseKeysAndClipboard() throws Exception
    {
        assumeTrue(System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
        if (JavaConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
        Frame frame = new Frame("RobotUtilTest");
        try
        {
            TextField field = new TextField(20);
            Button button = new Button("click");
            AtomicInteger clicks = new AtomicInteger();
            button.addActionListener(e -> clicks.incrementAndGet());
            frame.setLayout(new FlowLayout());
            frame.add(field);
            frame.add(button);
            frame.setBounds(40, 40, 400, 120);
            frame.setVisible(true);
            Thread.sleep(1000);

            Point at = button.getLocationOnScreen();
            RobotUtil.mouseClick(at.x + 5, at.y + 5);
            Thread.sleep(300);
            assertEquals(new Point(at.x + 5, at.y + 5), MouseInfo.getPointerInfo().getLocation());
            assertEquals(1, clicks.get());

            at = field.getLocationOnScreen();
            RobotUtil.mouseClick(at.x + 5, at.y + 5);
            RobotUtil.inputKey("ab1.Z:\\");
            RobotUtil.pressKey(KeyEvent.VK_X, false, true, false);
            Thread.sleep(300);
            assertEquals("ab1.Z:\\X", field.getText());

            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("剪切板 clip"), null);
            assertEquals("剪切板 clip", RobotUtil.getClipboardContent());
        }
        finally
        {
            frame.dispose();
        }
    }
}
