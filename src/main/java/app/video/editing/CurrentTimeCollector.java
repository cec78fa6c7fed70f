/*
 * Receives each value emitted by a flow, treats it as a number, passes its long value to the view
 * model's current-time update, and then returns Unit.
 */
package app.video.editing;

import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CurrentTimeCollector implements FlowCollector {
    public final NvsSteamViewModel viewModel;

    public CurrentTimeCollector(NvsSteamViewModel nvsSteamViewModel) {
        this.viewModel = nvsSteamViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        NvsSteamViewModel nvsSteamViewModel = this.viewModel;
        nvsSteamViewModel.realUpdateCurrentTime(((Number) obj).longValue());
        return Unit.INSTANCE;
    }
}
