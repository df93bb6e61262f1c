/*
 * Intercepts three methods of class_1533 at their start to route poster stacks and poster sections
 * to PosterHandler. Using a held stack tagged "isPoster" on a frame whose method_6940 stack is
 * empty passes it to PosterHandler.tryPlacePoster. A player hit on a frame holding an
 * "isPosterSection" stack goes to PosterHandler.tryCollectPoster instead of the normal damage
 * code. Each handled case sets a return value and cancels, so the target method body never runs
 * for it.
 */
package com.dordevan.mapcanvas.mixin;

import com.dordevan.mapcanvas.PosterHandler;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1533.class)
public class ItemFrameMixin {

    @Inject(at = @At("HEAD"), method = "method_5688(Lnet/minecraft/class_1657;Lnet/minecraft/class_1268;)Lnet/minecraft/class_1269;", cancellable = true)
    private void onInteract(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // Only field_5808 proceeds; any other hand value returns early and the target method runs
        // unchanged.
        if (hand != class_1268.field_5808) return;

        class_1799 stack = player.method_5998(hand);
        if (stack.method_31574(class_1802.field_8204)) {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            // Both the component and the "isPoster" key are needed; a class_1802.field_8204 stack
            // without them falls through to normal behavior.
            if (data != null && data.method_57461().method_10545("isPoster")) {
                class_1533 frame = (class_1533)(Object)this;
                // When the frame's method_6940 stack is not empty, nothing is placed and
                // field_5814 replaces the original result.
                if (!frame.method_6940().method_7960()) {
                    cir.setReturnValue(class_1269.field_5814);
                    cir.cancel();
                    return;
                }

                // field_5812 is returned after tryPlacePoster whatever that call did, so the
                // original interaction never runs for a poster stack.
                PosterHandler.tryPlacePoster(player, frame, stack);
                cir.setReturnValue(class_1269.field_5812);
                cir.cancel();
            }
        }
    }

    @Inject(at = @At("HEAD"), method = "method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z", cancellable = true)
    private void onDamage(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (source.method_5529() instanceof class_1657 player) {
            class_1533 frame = (class_1533)(Object)this;
            if (frame.method_43273()) {
                class_1799 held = frame.method_6940();
                class_9279 data = held.method_58694(class_9334.field_49628);
                // Only hits whose source yields a class_1657 reach here; a section stack hands the
                // hit to tryCollectPoster and the method reports false.
                if (data != null && data.method_57461().method_10545("isPosterSection")) {
                    PosterHandler.tryCollectPoster(player, frame);
                    cir.setReturnValue(false);
                    cir.cancel();
                }
                else if (PosterHandler.collectingFrames.contains(frame.method_5628())) {
                    cir.setReturnValue(false);
                    cir.cancel();
                }
            }
            else if (PosterHandler.collectingFrames.contains(frame.method_5628())) {
                cir.setReturnValue(false);
                cir.cancel();
            }
        }
    }

    /**
     * This overload cancels player hits on section-holding frames, but unlike onDamage it never
     * calls tryCollectPoster and does not check collectingFrames.
     */
    @Inject(at = @At("HEAD"), method = "method_5643(Lnet/minecraft/class_1282;)Z", cancellable = true)
    private void onClientDamage(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        if (source.method_5529() instanceof class_1657) {
            class_1533 frame = (class_1533)(Object)this;
            if (frame.method_43273()) {
                class_1799 held = frame.method_6940();
                class_9279 data = held.method_58694(class_9334.field_49628);
                if (data != null && data.method_57461().method_10545("isPosterSection")) {
                    cir.setReturnValue(false);
                    cir.cancel();
                }
            }
        }
    }
}
