// Stand-in for the game's BlockItem, for running the mod without the game.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An item that places a block.
 * <p>
 * There is no bytecode weaving here, so {@link #place} calls the mods' injected
 * {@code @Inject(method = "place", at = @At("RETURN"))} handlers itself, found the way the loader
 * finds them: every {@code fabric.mod.json} on the class path, its {@code mixins} config files, and
 * each listed class that targets BlockItem.
 */
public class BlockItem extends Item {
    private static final String MIXIN_DESCRIPTOR = "Lorg/spongepowered/asm/mixin/Mixin;";

    /** The injected handlers, found on the first placement. */
    private static List<Handler> handlers;

    private final Block block;

    /** Stand-in constructor. */
    public BlockItem(Block block, String displayName, int maxStackSize) {
        super(displayName, maxStackSize);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block at the clicked position and uses up one item; FAIL when the position is
     * taken or the block cannot go there. The injected handlers see every result, as an injection
     * at each return would.
     */
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockState state = getPlacementState(context);
        // Only air is replaced here; the game also places into replaceable blocks such as water or
        // tall grass.
        if (level.getBlockState(context.getClickedPos()).isAir() && state != null) {
            level.setBlock(context.getClickedPos(), state, 3);
            // Shrinks even in creative mode, where the game takes no item.
            context.getItemInHand().shrink(1);
            result = InteractionResult.SUCCESS;
        }
        for (Handler handler : handlers()) handler.call(context, result);
        return result;
    }

    /** The state to place, or null when the block cannot be placed that way. */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }

    /** One injected method and the class holding it. */
    private record Handler(Constructor<?> constructor, Method method) {
        void call(BlockPlaceContext context, InteractionResult result) {
            try {
                // Each call runs on a new instance of the mixin class; woven into the game, the
                // handler runs on the BlockItem itself, so casting this to the target fails here.
                method.invoke(constructor.newInstance(), context,
                        new CallbackInfoReturnable<>("place", false, result));
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException cause) throw cause;
                if (e.getCause() instanceof Error cause) throw cause;
                throw new IllegalStateException("Injected handler failed: " + method, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot call injected handler " + method, e);
            }
        }
    }

    private static synchronized List<Handler> handlers() {
        if (handlers == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = BlockItem.class.getClassLoader();
            try {
                handlers = findHandlers(loader);
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the mods' injections into BlockItem", e);
            }
        }
        return handlers;
    }

    private static List<Handler> findHandlers(ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<Handler> found = new ArrayList<>();
        for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(modJson.openStream()).getAsJsonObject();
            if (!mod.has("mixins")) continue;
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                String configName = entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                InputStream configStream = loader.getResourceAsStream(configName);
                if (configStream == null) throw new IOException("Missing injection config " + configName);
                JsonObject config = readJson(configStream).getAsJsonObject();
                String pkg = config.get("package").getAsString();
                for (String side : new String[] {"mixins", "server"}) {
                    if (!config.has(side)) continue;
                    for (JsonElement name : config.getAsJsonArray(side)) {
                        String className = pkg + "." + name.getAsString();
                        if (targetsBlockItem(loader, className)) addHandlers(Class.forName(className, true, loader), found);
                    }
                }
            }
        }
        return found;
    }

    private static JsonElement readJson(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * Whether the class's {@code @Mixin} names BlockItem. That annotation is kept in the class file
     * only, not at run time, so the class file is read rather than the loaded class.
     */
    private static boolean targetsBlockItem(ClassLoader loader, String className) throws IOException {
        InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class");
        if (in == null) throw new IOException("Missing injection class " + className);
        boolean[] found = {false};
        AnnotationVisitor targets = new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String name, Object value) {
                String target = value instanceof Type type ? type.getClassName() : String.valueOf(value).replace('/', '.');
                if (target.equals(BlockItem.class.getName())) found[0] = true;
            }
        };
        try (in) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(MIXIN_DESCRIPTOR)) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return name.equals("value") || name.equals("targets") ? targets : null;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
        return found[0];
    }

    /** Adds the class's methods injected at the return of {@code place}. */
    private static void addHandlers(Class<?> mixin, List<Handler> found) throws ReflectiveOperationException {
        Constructor<?> constructor = mixin.getDeclaredConstructor();
        constructor.setAccessible(true);
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null || !targetsPlace(inject)) continue;
            for (At at : inject.at()) {
                if (at.value().equals("RETURN")) {
                    method.setAccessible(true);
                    found.add(new Handler(constructor, method));
                    break;
                }
            }
        }
    }

    /** {@code place}, with or without a descriptor after the name. */
    private static boolean targetsPlace(Inject inject) {
        for (String target : inject.method()) {
            if (target.equals("place") || target.startsWith("place(")) return true;
        }
        return false;
    }
}
