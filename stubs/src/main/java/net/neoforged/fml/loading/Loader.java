// Stand-in for NeoForge's loader: applies mixins with the real Mixin, loads a mod, draws frames.
package net.neoforged.fml.loading;

import combat.AnimatedPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class Loader extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();

    record Key(String name) implements IPropertyKey {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        metadata("config").forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        var transformer = ((Loader) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
                return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            }
        });
    }

    // The values of the mod metadata's `key="value"` lines.
    static List<String> metadata(String key) throws IOException {
        String toml = new String(ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes());
        // This uses a regex rather than a TOML parser, so it matches the key in any table and only
        // double-quoted values on one line. NeoForge parses the whole file as TOML.
        return Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"(.*)\"").matcher(toml).results().map(result -> result.group(1)).toList();
    }

    public static Object load(String className) throws Exception {
        Class<?> type = Class.forName(className);
        Mod mod = type.getAnnotation(Mod.class);
        if (mod == null || !metadata("modId").contains(mod.value())) {
            throw new IllegalStateException(className + " has no @Mod id that the mod metadata names");
        }
        // Only a public no-argument constructor is tried, whereas NeoForge can also pass the mod's
        // constructor its event bus and container.
        return type.getConstructor().newInstance();
    }

    // Arguments: the mod class, the main hand's item, the frames.
    public static void main(String[] args) throws Exception {
        load(args[0]);
        AnimatedPlayer player = new AnimatedPlayer();
        Minecraft.getInstance().player = player;
        ItemInHandRenderer renderer = new ItemInHandRenderer();
        renderer.mainHandItem = new ItemStack(args[1]);
        for (String frame : args[2].split(",")) {
            player.setAttacking(frame.equals("attack"));
            System.out.println(frame + ": drew " + renderer.renderFrame(player));
            // A frame a game tick.
            Thread.sleep(50);
        }
    }

    public String getName() {
        return "stand-in loader";
    }

    public boolean isValid() {
        return true;
    }

    public IClassProvider getClassProvider() {
        return null;
    }

    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    public IClassTracker getClassTracker() {
        return null;
    }

    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    public List<String> getPlatformAgents() {
        return List.of();
    }

    public ContainerHandleVirtual getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemResourceAsStream(name);
    }

    public ClassNode getClassNode(String name) throws IOException {
        return getClassNode(name, true, 0);
    }

    /**
     * Both overloads ignore runTransformers and read the untransformed bytes from the classpath,
     * while the Mixin service contract runs the transformer chain when it is true.
     */
    public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
        return getClassNode(name, true, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(name).accept(node, readerFlags);
        return node;
    }

    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    public <T> T getProperty(IPropertyKey key) {
        return getProperty(key, null);
    }

    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return getProperty(key, defaultValue);
    }
}
